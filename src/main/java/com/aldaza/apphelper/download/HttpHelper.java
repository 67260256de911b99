/*
 * Runs HTTP work on new threads with one lazily built OkHttp client: downloading a file to a path
 * with progress callbacks, and fetching the config document into BaseApplication. A single
 * download is tracked at a time through static fields that other threads read; stopDownload
 * cancels it. The client needs BaseApplication.appContext, so calls must come after the
 * application's onCreate.
 */
package com.aldaza.apphelper.download;

import android.text.TextUtils;

import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.customer.CustomerConfigManager;
import com.aldaza.apphelper.entity.AppMarketConfigBean;
import com.aldaza.apphelper.entity.LaunchConfigBean;
import com.aldaza.apphelper.entity.UserConfigModel;
import com.aldaza.apphelper.utils.LogUtils;
import com.aldaza.apphelper.utils.TLSSocketFactoryCompat;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHelper {

    /**
     * All calls arrive on the download's worker thread, except onError for an empty path, which
     * runs on the caller's thread. onProgressUpdate gets bytes, with total -1 when the length is
     * unknown.
     */
    public interface HttpCallback {
        void onStart();

        void onProgressUpdate(int total, int current);

        void onSuccess(String path);

        void onError(String error);
    }

    public static volatile boolean isDownloading = false;
    public static volatile String downloadFileUrl = "";
    /**
     * The download now being tracked; finished and stopDownload clear it.
     */
    private static volatile Call currentCall;
    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            client = TLSSocketFactoryCompat.enableTLS12IfNeeded(BaseApplication.appContext, builder);
        }
        return client;
    }

    /**
     * Downloads url into path on a worker thread. Progress is reported in bytes, at most once per
     * percent; an empty path is an error.
     */
    public static void downloadFile(String url, String path, HttpCallback callback) {
        if (TextUtils.isEmpty(path)) {
            callback.onError("empty download path");
            return;
        }
        Call call = client().newCall(new Request.Builder().url(url).build());
        // Set before the thread starts, so isDownloading is already true when downloadFile
        // returns; a newer call replaces the tracked one.
        currentCall = call;
        isDownloading = true;
        downloadFileUrl = url;
        new Thread(() -> {
            callback.onStart();
            // stopDownload's cancel makes execute or the read loop throw, which ends in onError.
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                long current = 0;
                long lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Example: total 1,000,000 and 8192 bytes read gives 0, reported because
                        // lastPercent starts at -1, then again at each new whole percent. Without
                        // a length OkHttp gives -1, and current >> 16 steps once per 65,536 bytes
                        // instead.
                        long percent = total > 0 ? current * 100 / total : current >> 16;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgressUpdate((int) total, (int) current);
                        }
                    }
                }
                // Cleared before onSuccess so the callback already sees isDownloading false.
                finished(call);
                callback.onSuccess(path);
            } catch (Exception e) {
                finished(call);
                LogUtils.log("download " + url + ": " + e);
                callback.onError(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    /**
     * Clears state only for the call still tracked, so an older download ending late cannot mark a
     * newer one finished; downloadFileUrl keeps its last value.
     */
    private static void finished(Call call) {
        if (currentCall == call) {
            currentCall = null;
            isDownloading = false;
        }
    }

    public static void stopDownload() {
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
        currentCall = null;
        isDownloading = false;
    }

    /**
     * Fetches the config document named by the customer config on a worker thread. It is one JSON
     * object holding the keys of the market, launch and user configs; they are set on
     * BaseApplication, the market's is cached under "appMarketConfigBean", and "load_data_finish"
     * is posted.
     */
    public static void loadAsyncData() {
        new Thread(() -> {
            try {
                // load returns null when the asset cannot be read; the resulting exception lands
                // in the catch, so no event is posted.
                String configUrl = CustomerConfigManager.load(BaseApplication.appContext).configUrl;
                try (Response response = client().newCall(new Request.Builder().url(configUrl).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String json = response.body().string();
                    Gson gson = new Gson();
                    // The same object is parsed three times; each class takes the keys it has
                    // fields for.
                    AppMarketConfigBean marketConfig = gson.fromJson(json, AppMarketConfigBean.class);
                    BaseApplication.appMarketConfigBean = marketConfig;
                    BaseApplication.launchConfigBean = gson.fromJson(json, LaunchConfigBean.class);
                    BaseApplication.userConfig = gson.fromJson(json, UserConfigModel.class);
                    SPUtils.getInstance().put("appMarketConfigBean", gson.toJson(marketConfig));
                }
                // Posted only after a successful fetch; on any failure the error is logged and
                // nothing is posted.
                EventBus.getDefault().post("load_data_finish");
            } catch (Exception e) {
                LogUtils.log("loadAsyncData: " + e);
            }
        }).start();
    }
}
