/*
 * Shows a modal download progress dialog whose bar and percent label are driven either by a timed
 * fake pulse while a download is preparing or by real byte counts passed to setData. setPreparing
 * starts the pulse, and setData stops it once real progress catches up. closeDialog resets the
 * shared progress state and dismisses the dialog. Every view update is posted to the UI thread,
 * and pressing back stops the transfer through HttpHelper before the dialog is cancelled.
 */
package com.aldaza.apphelper.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.download.HttpHelper;

public class DownLoadingAppDialog extends BaseDialog {

    private ImageView app_icon_imageview;
    private TextView current_progress_textview;
    private TextView download_title_textview;
    private SeekBar seek_bar_view;

    private String appName;
    /**
     * Bound to the main looper so the pulse runnable may touch the views directly.
     */
    private final Handler pulseHandler = new Handler(Looper.getMainLooper());
    private boolean pulseActive = false;
    private int pulseProgress = 5;
    private int pulseTick = 0;
    /**
     * Each tick adds 3 while the value is below 35 and 2 afterwards, clamps at 90 and reschedules
     * itself after 180 ms: from 5 it reaches 35 after ten ticks, then 37, 39 and so on, and holds
     * at 90 until real progress takes over.
     */
    private final Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once stopPulse has run or the dialog is hidden, so no tick repaints a
            // dismissed dialog.
            if (!pulseActive || !isShowing()) {
                return;
            }
            if (pulseProgress < 90) {
                pulseProgress += pulseProgress < 35 ? 3 : 2;
            }
            if (pulseProgress > 90) {
                pulseProgress = 90;
            }
            pulseTick++;
            seek_bar_view.setMax(100);
            seek_bar_view.setProgress(pulseProgress);
            current_progress_textview.setText(pulseProgress + "%");
            pulseHandler.postDelayed(this, 180);
        }
    };

    public DownLoadingAppDialog(Context context, String title) {
        this(context, title, "");
    }

    public DownLoadingAppDialog(Context context, String title, String name) {
        super(context);

        setContentView(R.layout.dialog_downloading_app);
        // Touching outside does not dismiss the dialog, so it can only be cancelled with the back
        // key.
        setCanceledOnTouchOutside(false);
        // Back key cancel is handled by onBackPressed().

        current_progress_textview = findViewById(R.id.current_progress_textview);
        download_title_textview = findViewById(R.id.download_title_textview);
        app_icon_imageview = findViewById(R.id.app_icon_imageview);
        seek_bar_view = findViewById(R.id.seek_bar_view);
        // Runs after the title view is bound so the initial label is shown.
        setAppName(name);
        app_icon_imageview.setImageResource(R.drawable.ic_download_neutral_png);
    }

    private String downloadText() {
        // A blank name falls back to the generic app word in the label.
        return (appName.length() == 0 ? "应用" : appName) + "，正在下载中......";
    }

    private void startPulse() {
        pulseActive = true;
        // Removing pending callbacks first keeps repeated starts from running two tick chains at
        // once.
        pulseHandler.removeCallbacks(pulseRunnable);
        pulseHandler.postDelayed(pulseRunnable, 180);
    }

    private void stopPulse() {
        pulseActive = false;
        pulseHandler.removeCallbacks(pulseRunnable);
    }

    public void closeDialog() {
        if (isShow()) {
            // Posting queues the reset behind progress updates already posted to the bar, so none
            // of them repaints after the reset.
            seek_bar_view.post(() -> {
                stopPulse();
                progress = 0;
                pulseProgress = 5;
                dismiss();
            });
        }
    }

    public View getView() {
        return seek_bar_view;
    }

    public boolean isShow() {
        return isShowing();
    }

    @Override
    public void onBackPressed() {
        if (isShowing()) {
            // Stops the transfer before the default back handling cancels the dialog.
            HttpHelper.stopDownload();
        }
        super.onBackPressed();
    }

    public void setAppName(String name) {
        // Null becomes empty and surrounding spaces are trimmed, so downloadText only has to test
        // the length.
        appName = name == null ? "" : name.trim();
        if (download_title_textview != null) {
            download_title_textview.setText(downloadText());
        }
    }

    /**
     * Last percent shown; setData compares against it to keep the bar from moving backwards, and
     * closeDialog and setPreparing reset it.
     */
    int progress = 0;

    public void setData(int count, int offset) {
        try {
            // A known size that is reached or passed counts as complete and forces 100%.
            if (count > 0 && offset >= count) {
                stopPulse();
                progress = 100;
                seek_bar_view.post(() -> {
                    seek_bar_view.setMax(100);
                    seek_bar_view.setProgress(100);
                    current_progress_textview.setText("100%");
                });
                return;
            }
            if (count > offset && offset >= 0) {
                // A count of exactly 100 means offset is already a percent; otherwise the long
                // multiply avoids int overflow for large files, e.g. 500 of 2000 bytes gives 25,
                // and at least 1 is shown once any data arrives.
                int percent = count == 100 ? offset : Math.max(1, (int) (offset * 100L / count));
                // While the pulse is ahead, a lower real percent is dropped so the bar never jumps
                // back, e.g. a real 20 against a pulse at 47.
                if (pulseActive && percent < pulseProgress) {
                    return;
                }
                stopPulse();
                // Only a higher percent repaints, except in percent mode, where any value is
                // accepted.
                if (percent > progress || count == 100) {
                    progress = percent;
                    seek_bar_view.post(() -> {
                        seek_bar_view.setMax(100);
                        seek_bar_view.setProgress(percent);
                        current_progress_textview.setText(percent + "%");
                    });
                }
            } else if (count <= 0 && offset > progress) {
                stopPulse();
                progress = offset;
                seek_bar_view.post(() -> {
                    seek_bar_view.setMax(100);
                    seek_bar_view.setProgress(offset);
                    current_progress_textview.setText(Math.min(offset, 100) + "%");
                    download_title_textview.setText(downloadText());
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreparing() {
        seek_bar_view.post(() -> {
            // Values reset only when no pulse is running, so a repeated call continues the current
            // pulse instead of restarting it at 5.
            if (!pulseActive) {
                progress = 0;
                pulseProgress = 5;
                pulseTick = 0;
            }
            seek_bar_view.setMax(100);
            seek_bar_view.setProgress(pulseProgress);
            current_progress_textview.setText(pulseProgress + "%");
            download_title_textview.setText(downloadText());
            startPulse();
        });
    }
}
