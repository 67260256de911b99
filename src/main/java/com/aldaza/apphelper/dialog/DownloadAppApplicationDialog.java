/*
 * Shows a dialog that slides in from the right and lists apps from the shared market config in a
 * two-column grid, optionally narrowed to one type. Each tile shows whether its app is installed
 * or has a newer version. Clicking an installed, current app launches it, though channel checks
 * may uninstall it instead. Otherwise one of the app's APK URLs is downloaded through
 * startDownload. Download callbacks post to the tile's progress circle, and on success the tile is
 * rebound and the APK handed to the installer.
 */
package com.aldaza.apphelper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseActivity;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.AllApp;
import com.aldaza.apphelper.entity.Progress;
import com.aldaza.apphelper.utils.AppChannelUtil;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.GlideUtils;
import com.aldaza.apphelper.utils.Utils;
import com.aldaza.apphelper.view.MyProgressCircle;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAppApplicationDialog {
    public Activity activity;
    public Dialog dialog;
    public RecyclerView recyclerView;
    public AllAppAdapter allAppAdapter;
    /**
     * Type filter; null or empty shows every app.
     */
    public String type;


    /**
     * Builds the dialog, fills the grid and shows it at once, so creating an instance is enough to
     * display it.
     */
    public DownloadAppApplicationDialog(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_all_application, null);
        dialog = new Dialog(activity, R.style.DialogCenter);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        //设置dialog在右侧弹出以及动画效果
        Window dialogWindow = dialog.getWindow();
        // Width and height are written to this attributes object and only take effect through
        // setAttributes below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.RIGHT);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setWindowAnimations(R.style.AnimationMenu);
        dialogWindow.setAttributes(lp);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
        initData();
        dialog.show();
    }

    /**
     * Reads the app list from the application-wide config; any failure is printed and leaves the
     * grid without an adapter.
     */
    private void initData() {
        try {
            List<AllApp> allApplicationList = BaseApplication.appMarketConfigBean.getAppMarketConfig().getAllApps();
            if (TextUtils.isEmpty(type)) {
                //加载全部数据
                allAppAdapter = new AllAppAdapter(activity, R.layout.item_download_all_application, allApplicationList);
                recyclerView.setAdapter(allAppAdapter);
            } else {
                List<AllApp> tmpList = new ArrayList<>();
                for (AllApp allApp : allApplicationList) {
                    // Exact, case-sensitive match against each app's type; with no matches the
                    // grid stays empty.
                    if (type.equals(allApp.getType())) {
                        tmpList.add(allApp);
                    }
                }
                allAppAdapter = new AllAppAdapter(activity, R.layout.item_download_all_application, tmpList);
                recyclerView.setAdapter(allAppAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Makes the circle visible and scales it to the byte totals carried by the given Progress.
     */
    public void showProgress(MyProgressCircle circleProgressBar, Progress progress) {
            circleProgressBar.setVisibility(View.VISIBLE);
            circleProgressBar.setMax((int)progress.totalBytes);
            circleProgressBar.setProgress((int)progress.currentBytes);
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     * @param progressCircle 进度圈
     * @param position 列表位置
     */
    public final void startDownload(String url, MyProgressCircle progressCircle, int position) {
        // Connectivity is checked first, so an offline click only shows a toast.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong("网络未连接，请检查");
            return;
        }
        String path = FileUtils.marketDir;
        File dir = new File(path);
        // mkdir does nothing when the directory already exists.
        dir.mkdir();

        // The name is the text after the last slash, e.g. a URL ending in /files/game becomes
        // game.apk, while a name already containing .apk is kept.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (!fileName.contains(".apk")) {
            fileName = fileName + ".apk";
        }
        if (fileName.length() >= 250) {
            // Names of 250 characters or more are replaced by the MD5 hex of the name plus .apk,
            // keeping them within common file system name limits.
            fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
        }
        File file = new File(path + fileName);
        // An earlier file with the same name is removed so the download starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        // The callbacks are not assumed to run on the UI thread, so each one posts its view work
        // to the progress circle.
        HttpHelper.downloadFile(url, file.getAbsolutePath(), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.i("TAG=====response : " + url);
                progressCircle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding the tile re-reads the installed version so its label can
                        // change after installation.
                        allAppAdapter.notifyItemChanged(position);
                        AppUtils.chmodAndInstallApk(BaseApplication.appContext, file);
                        progressCircle.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                progressCircle.post(new Runnable() {
                    @Override
                    public void run() {
                        progressCircle.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onProgressUpdate(int count, int offset) {
                progressCircle.post(new Runnable() {
                    @Override
                    public void run() {
                        Progress p = new Progress(offset, count);
                        showProgress(progressCircle, p);
                    }
                });
            }

            @Override
            public void onStart() {
                progressCircle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the circle before the first real byte counts arrive.
                        Progress p = new Progress(0L, 100L);
                        showProgress(progressCircle, p);
                    }
                });
            }
        });
    }

    /**
     * Binds each AllApp to a grid tile and wires its focus and click handlers; the click path
     * calls back into startDownload with the tile's own circle and position.
     */
    public class AllAppAdapter extends CommonAdapter<AllApp> {

        public AllAppAdapter(Context context, int layoutId, List<AllApp> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, AllApp app, int position) {
            try {
                TextView textView = holder.getView(R.id.tv_application_name);
                MyProgressCircle pc = holder.getView(R.id.circleProgressBar);
                TextView install = holder.getView(R.id.updateImg);
                holder.itemView.setFocusable(true);
                GlideUtils.loadImageSimple(activity, holder.getView(R.id.iv_application), app.getIconUrl());
                textView.setText(app.getTitle());
                //动态判断是否已安装
                int localVersionCode = AppUtils.getVersionCodeQuietly(mContext, app.getPackageName());
                Log.e("版本信息---" , localVersionCode + "");
                if (localVersionCode != 0) {
                    install.setVisibility(View.VISIBLE);
                    install.setText("已安装");
                    // A config version above the local one switches the label to the update text.
                    if (app.getVersion() > localVersionCode) {
                        install.setText("可更新");
                    }
                } else {
                    install.setVisibility(View.GONE);
                }

                // Text stays white in both states and only the background changes; the cast
                // requires the host activity to be a BaseActivity.
                holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                        textView.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.item_app_false);
                        textView.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    ((BaseActivity) activity).configTabText(view, hasFocus);
                });

                holder.itemView.setOnClickListener(v -> {
                    try {
                        //是否已经安装且无需更新
                        if (AppUtils.isPackageInstalled(app.getPackageName()) && install.getText().equals("已安装")) {
                            //判断渠道包
                            String channelNumber = AppChannelUtil.getChannel(BaseApplication.appContext, app.getPackageName());
                            //渠道开关是否开启
                            if (AppChannelUtil.isLoadChannel(app.getPackageName())) {
                                //若应用不存在渠道信息
                                if (TextUtils.isEmpty(channelNumber)) {
                                    com.blankj.utilcode.util.AppUtils.uninstallApp(app.getPackageName());
                                    return;
                                } else {
                                    //存在渠道信息，但是渠道信息与要求不同
                                    if (app.getChannelID() != null
                                            && !app.getChannelID().isEmpty() && !app.getChannelID().contains(channelNumber)) {
                                        // The match is a substring test, so a channel a02 passes
                                        // against a configured a01,a02, while a03 leads to
                                        // uninstalling.
                                        com.blankj.utilcode.util.AppUtils.uninstallApp(app.getPackageName());
                                        return;
                                    }
                                }
                            }
                            // Reached when channel loading is off, when the channel matches, or
                            // when no channel ID is configured.
                            com.blankj.utilcode.util.AppUtils.launchApp(app.getPackageName());
                            return;
                        }
                        if (null != app.getApkUrl() && !app.getApkUrl().isEmpty()) {
                            // One URL is picked from the configured list using the index
                            // Utils.randomIndex returns for the list size.
                            int i = Utils.randomIndex(app.getApkUrl().size());
                            String downloadURL = app.getApkUrl().get(i);
                            startDownload(downloadURL, pc, position);
                        } else {
                            ToastUtils.showLong("配置下载链接错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
