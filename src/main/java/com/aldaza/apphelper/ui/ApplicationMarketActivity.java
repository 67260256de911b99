/*
 * Shows the app market screen: a horizontal row of banner apps above a six-column grid of hot
 * apps, both built from BaseApplication.appMarketConfigBean. In onCreate,
 * loopCheckNetworkAndServer draws the grid at once from a config cached in SPUtils and polls until
 * the network is up to start HttpHelper.loadAsyncData. initData rebuilds both lists whenever a
 * "load_data_finish" event arrives. A click on an item ends in startDownloadOrInstall. It either
 * launches the installed app, uninstalls a copy from another channel, installs a cached APK, or
 * downloads to a .temp file, renames it and installs it. needsRefresh, currentInstallPath and the
 * install receiver let the screen reload app lists in onResume and delete the APK once a package
 * is removed.
 */
package com.aldaza.apphelper.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.adapter.MarketTopAdapter;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.DownloadAppApplicationDialog;
import com.aldaza.apphelper.dialog.RestartDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.AllApp;
import com.aldaza.apphelper.entity.AppMarketConfig;
import com.aldaza.apphelper.entity.AppMarketConfigBean;
import com.aldaza.apphelper.entity.AppMarketUpdate;
import com.aldaza.apphelper.entity.ApplicationMarket;
import com.aldaza.apphelper.entity.BannerHotApp;
import com.aldaza.apphelper.entity.Progress;
import com.aldaza.apphelper.net.OnDownloadListener;
import com.aldaza.apphelper.ui.setting.SharedActivity;
import com.aldaza.apphelper.utils.AppChannelUtil;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.DataCleanManager;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.GlideUtils;
import com.aldaza.apphelper.utils.InstallReceiverManager;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.aldaza.apphelper.utils.SystemCtrlUtil;
import com.aldaza.apphelper.utils.ToastUtil;
import com.aldaza.apphelper.utils.Utils;
import com.aldaza.apphelper.view.CustomLayoutManager;
import com.aldaza.apphelper.view.GridItemDecoration;
import com.aldaza.apphelper.view.LinearSmoothScroller;
import com.aldaza.apphelper.view.MyProgressCircle;
import com.aldaza.apphelper.view.SpaceItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplicationMarketActivity extends BaseActivity2 implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Both static strings are assigned in onCreate, before any view or data setup runs.
     */
    public static String HexStr = "";
    public static String key = "";

    /**
     * 应用市场
     */
    public TextView marketTitleView;
    public LinearLayout topRecommendLayout;
    public RecyclerView recyclerView;
    /**
     * 优选应用
     */
    public RecyclerView topRecyclerView;
    /**
     * 共享中心、更多应用
     */
    public LinearLayout sharedLayout, appApplicationLayout;

    /**
     * Replaced on every initData run by the lists built from the current config; the banner list
     * feeds setupTopRecycler and the hot list feeds the grid adapter.
     */
    public List<ApplicationMarket.DataBean.AppListBean> bannerApps;
    public List<ApplicationMarket.DataBean.SendAppBean> hotApps; //热门应用 绑定到 普通app
    public CommonAdapter<ApplicationMarket.DataBean.SendAppBean> appAdapter;

    // app安装广播接收者管理类
    public InstallReceiverManager installReceiverManager;

    /**
     * Time of the last Back press that showed the exit toast; 0 until then, so the first Back
     * press always shows the toast.
     */
    private long exitTime;
    /**
     * Count of Menu presses, each within 3 s of the one before; onKeyDown resets it to 0 after a
     * gap or after clearing data.
     */
    private int menuKeyDownCount;
    /**
     * 保存正在安装的安装包路径，收到卸载广播时删除
     */
    public static String currentInstallPath = "";

    /**
     * Time of the previous Menu press, compared with the current time to decide whether the press
     * continues a run.
     */
    private long menuKeyDownTime;
    public MyProgressCircle firstProgressCircle;
    public MyProgressCircle secondProgressCircle;
    /**
     * Set true whenever updateProgress shows a ring; AppDownloadListener sets it back to false on
     * success, and on error when it has a grid position.
     */
    public boolean progressVisible = false;
    /**
     * Set when an install starts so that the next onResume reloads the installed-app lists once
     * and then clears the flag.
     */
    public boolean needsRefresh = false;
    /**
     * Both are nulled by the task itself once the network check succeeds, so they are non-null
     * only while polling.
     */
    private Timer timer;
    private TimerTask timerTask;

    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 检测权限
     */
    private void checkPermission() {
        // 10000 is only the request code that identifies this request in a permission result
        // callback.
        ActivityCompat.requestPermissions(this, permissions, 10000);
    }


    /**
     * Starts the network poll and, on the calling thread, draws the screen from the cached config
     * so the grid shows before any network load. Parse or initData errors are caught and printed,
     * leaving the views empty until a later "load_data_finish" event.
     */
    private void loopCheckNetworkAndServer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread; when offline it does nothing and
                // waits for the next tick. Once connected it starts the load a single time and
                // cancels both timer and task so no further ticks fire.
                if (NetworkUtils.isConnected()) {
                    HttpHelper.loadAsyncData();
                    timer.cancel();
                    timerTask.cancel();
                    timer = null;
                    timerTask = null;
                }
            }
        };

        // First check after 1 s, then every 1.5 s: checks fall at 1 s, 2.5 s, 4 s and so on until
        // a connection is found.
        timer.schedule(timerTask, 1000, 1500);

        try {
            // An empty default means no cached config, in which case initData is skipped and the
            // screen waits for the network load.
            String appMarketConfigBeanStr = SPUtils.getInstance().getString("appMarketConfigBean", "");

            if (!TextUtils.isEmpty(appMarketConfigBeanStr)) {
                AppMarketConfigBean appMarketConfigBean = GsonUtils.fromJson(appMarketConfigBeanStr, AppMarketConfigBean.class);

                if (appMarketConfigBean != null) {
                    BaseApplication.appMarketConfigBean = appMarketConfigBean;
                    // The parsed config is stored in BaseApplication before initData, because
                    // initData reads it from there and not from this local.
                    initData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startService() {
        ServiceStartupHelper.startCoreServices(this, "ApplicationMarketActivity");
    }

    /**
     * 异常日志
     *
     * @param volleyError 错误
     */
    public static void logError(VolleyError volleyError) {
        // Logs only the error message, at the assert level of LogUtils.
        LogUtils.a(volleyError.getMessage());
    }

    /**
     * 设置热门应用摆放位置显示数据
     */
    public final void setupTopRecycler() {
        // Makes the shared-center entry focusable only once data has arrived; initView creates it
        // unfocusable.
        sharedLayout.setFocusable(true);
        // A null or empty banner list hides the whole recommendation row instead of showing an
        // empty strip.
        if (bannerApps != null && bannerApps.size() > 0) {
            topRecommendLayout.setVisibility(View.VISIBLE);

            CustomLayoutManager manager = new CustomLayoutManager(this);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            topRecyclerView.setLayoutManager(manager);

            MarketTopAdapter topAdapter = new MarketTopAdapter(this, bannerApps);
            topAdapter.setOnItemActionListener(new TopItemActionListener());

            int verticalSpace = getResources().getDimensionPixelSize(R.dimen.sm_15);
            int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.sm_60);
            // initData can run several times; the count check keeps a single spacing decoration,
            // so gaps do not grow with each reload.
            if (topRecyclerView.getItemDecorationCount() == 0) {
                topRecyclerView.addItemDecoration(new SpaceItemDecoration(verticalSpace, horizontalSpace));
            }

            topRecyclerView.setAdapter(topAdapter);
            LinearSmoothScroller scroller = new LinearSmoothScroller();
            // initData runs again on every load: one listener is kept, not one per load.
            topRecyclerView.clearOnScrollListeners();
            topRecyclerView.addOnScrollListener(scroller);
        } else {
            topRecommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Banner-row click entry. It launches or replaces an installed app only for banner calls
     * (position -1) without showForce. Every other combination goes to startDownloadOrInstall with
     * the same arguments.
     */
    public final void openOrDownloadTopApp(String packageName, String apkUrl, List<String> channelID, MyProgressCircle circleProgressBar, int position, boolean showForce) {

        if (AppUtils.isPackageInstalled(packageName) && position == -1 && !showForce) {
            //判断是否安装
            if (AppUtils.isPackageInstalled(packageName)) {
                //判断是否是当前渠道安装的
                String currentChannelName = AppChannelUtil.getChannel(BaseApplication.appContext, packageName);
                // A non-empty channel list that lacks the installed app's channel means the copy
                // came from another source. The cached APK is deleted and an uninstall is
                // requested, so the next click downloads the listed build.
                if (channelID != null && !channelID.isEmpty() && !channelID.contains(currentChannelName)) {
                    String downloadPath = FileUtils.marketDir;
                    File dir = new File(downloadPath);
                    dir.mkdir();
                    // The file name is the text after the last '/', with ".apk" appended when
                    // absent: a URL ending in "files/player" gives "player.apk". This must match
                    // the name startDownloadOrInstall gives the file.
                    String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                    if (!fileName.contains(".apk")) {
                        fileName += ".apk";
                    }
                    File apkFile = new File(downloadPath + fileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    // Only the uninstall request is made here; the download happens on a later
                    // click, once the package is gone.
                    com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
                } else {
                    ToastUtil.showCleanToast(this);
                    Intent mainIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (mainIntent != null) {
                        startActivity(mainIntent);
                    }
                }
            } else {
                ToastUtil.showCleanToast(this);
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (mainIntent != null) {
                    startActivity(mainIntent);
                }
            }
        } else {
            // Reached for apps not installed, or when showForce asks to reinstall over the current
            // copy.
            startDownloadOrInstall(packageName, apkUrl, channelID, circleProgressBar, position, showForce);
        }
    }

    /**
     * 顶部推荐列表的点击和焦点回调
     */
    public class TopItemActionListener implements MarketTopAdapter.OnItemActionListener {
        @Override
        public void onAppClick(ApplicationMarket.DataBean.AppListBean apk, MyProgressCircle progressCircle, int position, boolean showForce) {
            // Passes -1 as position because banner items have no row in the grid adapter.
            openOrDownloadTopApp(apk.getPackageName(), apk.getApkUrl(), apk.getChannelID(), progressCircle, -1, showForce);
        }

        @Override
        public void onItemFocus(View title, View frame, int position, boolean hasFocus) {
            animateFocus(title, frame, hasFocus);
        }
    }

    /**
     * Set once this market visit has started its update download; initData runs the check both for
     * the cached config and after the load.
     */
    private boolean appUpdateStarted;

    /**
     * When the launch config switches the market update on with a newer version code, downloads
     * one of its mirrors into the market folder and installs it, once per visit and never while
     * another download runs.
     */
    public void checkAppUpdate() {
        // Leaves early when this visit already started the update, when HttpHelper reports a
        // download in progress, or when no launch or user config is loaded yet.
        if (appUpdateStarted || HttpHelper.isDownloading
                || BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getUserConfig() == null) {
            return;
        }
        AppMarketUpdate update = BaseApplication.launchConfigBean.getUserConfig().getAppMarketUpdate();
        // Example: with code 42 in the config and 41 installed it proceeds; with 41 or lower
        // installed it returns. An empty URL list also returns, so the list read below always has
        // at least one entry.
        if (update == null || !update.getOnOff() || update.getDownloadUrls() == null || update.getDownloadUrls().isEmpty()
                || update.getCodeNumber() <= AppUtils.getVersionCodeQuietly(this, getPackageName())) {
            return;
        }
        appUpdateStarted = true;
        // The URL is picked from the mirror list by Utils.randomIndex, so repeated visits may use
        // different mirrors.
        String url = update.getDownloadUrls().get(Utils.randomIndex(update.getDownloadUrls().size()));
        new File(FileUtils.marketDir).mkdir();
        // Unlike grid downloads, the update is written straight to its final name with no .temp
        // step and no ".apk" suffix check.
        File apkFile = new File(FileUtils.marketDir + url.substring(url.lastIndexOf("/") + 1));
        HttpHelper.downloadFile(url, apkFile.getAbsolutePath(), new HttpHelper.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgressUpdate(int total, int current) {
            }

            @Override
            public void onSuccess(String path) {
                // Install runs as soon as the download reports success; failures are only logged,
                // and appUpdateStarted stays set so this visit does not retry.
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
            }

            @Override
            public void onError(String error) {
                LogUtils.i("app update failed: " + error);
            }
        });
    }

    /**
     * 初始化UI
     */
    public void initData() {
        // Builds an ApplicationMarket in memory from the config, not from a network response, so
        // the code-200 branch below is always taken.
        ApplicationMarket appMarket = new ApplicationMarket();
        appMarket.setCode(200);
        ApplicationMarket.DataBean dataBean = new ApplicationMarket.DataBean();
        AppMarketConfig appMarketConfig = BaseApplication.appMarketConfigBean.getAppMarketConfig();
        List<BannerHotApp> bannerHotApps = appMarketConfig.getBannerHotApps();
        if (bannerHotApps != null && !bannerHotApps.isEmpty()) {
            // Sorted ascending by sort value: items with sort 3, 1 and 2 are shown in the order 1,
            // 2, 3.
            Collections.sort(bannerHotApps, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));

            List<ApplicationMarket.DataBean.AppListBean> bannerAppList = new ArrayList<>();

            for (BannerHotApp bannerHotApp : bannerHotApps) {
                ApplicationMarket.DataBean.AppListBean appListBean = new ApplicationMarket.DataBean.AppListBean();
                if (bannerHotApp.getApkUrl() != null && !bannerHotApp.getApkUrl().isEmpty()) {
                    // Each app may list several APK URLs; one is chosen by Utils.randomIndex for
                    // this build of the list. An app with no URLs keeps an unset URL.
                    int num = Utils.randomIndex(bannerHotApp.getApkUrl().size());
                    appListBean.setApkUrl(bannerHotApp.getApkUrl().get(num));
                }
                appListBean.setIconUrl(bannerHotApp.getIconUrl());
                appListBean.setImgUrl(bannerHotApp.getImgUrl());
                appListBean.setSlogan(bannerHotApp.getSlogan());
                appListBean.setTitle(bannerHotApp.getTitle());
                // Banner items carry the config's must_switch values, while grid items below get
                // 0.
                appListBean.setMust_switch(bannerHotApp.getMust_switch());
                appListBean.setMust_switch_id(bannerHotApp.getMust_switch_id());
                appListBean.setPackageName(bannerHotApp.getPackageName());
                appListBean.setVersion(bannerHotApp.getVersion());
                appListBean.setWordImg(bannerHotApp.getWordImg());
                appListBean.setChannelID(bannerHotApp.getChannelID());
                bannerAppList.add(appListBean);
            }

            dataBean.setAppList(bannerAppList);
        }

        List<AllApp> apps = appMarketConfig.getAllApps();

        if (apps != null && !apps.isEmpty()) {
            Collections.sort(apps, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));

            List<ApplicationMarket.DataBean.SendAppBean> sendAppList = new ArrayList<>();

            for (AllApp allApp : apps) {
                // Only apps marked hot reach the grid; the rest of allApps is skipped.
                if (allApp.isHot()) {
                    ApplicationMarket.DataBean.SendAppBean sendAppBean = new ApplicationMarket.DataBean.SendAppBean();

                    if (allApp.getApkUrl() != null && !allApp.getApkUrl().isEmpty()) {
                        int num = Utils.randomIndex(allApp.getApkUrl().size());
                        sendAppBean.setApkUrl(allApp.getApkUrl().get(num));
                    }
                    sendAppBean.setTitle(allApp.getTitle());
                    sendAppBean.setImgUrl(allApp.getImgUrl());
                    // Grid items are built with must_switch 0, so the deleteApkFile branch in
                    // AppAdapter.convert depends on this value.
                    sendAppBean.setMust_switch(0);
                    sendAppBean.setMust_switch_id(0);
                    sendAppBean.setVersion(allApp.getVersion());
                    sendAppBean.setPackageName(allApp.getPackageName());
                    sendAppBean.setIconUrl(allApp.getIconUrl());
                    sendAppBean.setChannelID(allApp.getChannelID());
                    sendAppList.add(sendAppBean);
                }
            }

            dataBean.setSendApp(sendAppList);
        }


        appMarket.setData(dataBean);
        // A new adapter and layout manager replace the old ones on every call, so each reload
        // rebinds every grid cell from the fresh list.
        if (appMarket.getCode() == 200) {
            bannerApps = appMarket.getData().getAppList();
            hotApps = appMarket.getData().getSendApp();
            appAdapter = new AppAdapter(this, R.layout.application_market_item, hotApps);
            // Six columns per grid row.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(appAdapter);

            // Same guard as the banner row: repeated initData calls must not stack 30-pixel
            // spacing decorations.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new GridItemDecoration(30));
            }

            //取消修改动画
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Turning off change animations lets notifyItemChanged redraw a cell without a
            // cross-fade. requireNonNull fails fast if the RecyclerView has no item animator.
            Objects.requireNonNull(simpleItemAnimator).setSupportsChangeAnimations(false);

            setupTopRecycler();
        }
        // Runs the update check 1 s later, after both lists are attached. Since initData can run
        // twice per visit, appUpdateStarted limits this to a single download.
        recyclerView.postDelayed(this::checkAppUpdate, 1000);
    }

    /**
     * 初始化view
     */
    public final void initView() {
        PreferencesUtil.putBoolean("isMarket", true);


        marketTitleView = findViewById(R.id.marketTitleTv);
        marketTitleView.setText(Html.fromHtml("按遥控<font color='#009CFF'> 返回键 </font>可返回主界面"));

        topRecommendLayout = findViewById(R.id.TopRecommendLayout);
        recyclerView = findViewById(R.id.recyclerView);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        sharedLayout = findViewById(R.id.sharedLayout);
        appApplicationLayout = findViewById(R.id.appApplicationLayout);

        // Starts unfocusable; setupTopRecycler enables focus once banner data is shown.
        sharedLayout.setFocusable(false);
        sharedLayout.setVisibility(View.VISIBLE);
        sharedLayout.setOnFocusChangeListener(this);
        appApplicationLayout.setOnFocusChangeListener(this);
        sharedLayout.setOnClickListener(this);
        appApplicationLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id; the shared center opens a new screen and "more apps" opens a
        // dialog, with no other ids handled.
        switch (v.getId()) {
            case R.id.sharedLayout:
                startActivity(new Intent(this, SharedActivity.class));
                break;

            case R.id.appApplicationLayout: //更多应用
                LogUtils.i("appApplicationLayout");
                new DownloadAppApplicationDialog(this, "更多应用");
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_market);

        // EventBus registration precedes loopCheckNetworkAndServer so onEvent can already take
        // "load_data_finish" once loading starts.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        key = "YOUR_16_CHAR_KEY";
        HexStr = "0123456789abcdef";
        // initView must run before loopCheckNetworkAndServer, which can call initData at once with
        // the cached config and needs the views found here.
        initView();
        loopCheckNetworkAndServer();
        // The receiver is registered for the whole life of the activity and unregistered in
        // onDestroy.
        installReceiverManager = new InstallReceiverManager(this, new UninstallReceiverCallback());
        installReceiverManager.register();
        startService();
        checkPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        installReceiverManager.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // Rebuilds both lists with the config now in BaseApplication; delivered on the main
        // thread, so views can be touched directly.
        if ("load_data_finish".equals(message)) {
            initData();
        } else if ("show_restart_dialog".equals(message)) {
            RestartDialog dialog = new RestartDialog(this);
            dialog.show();
        }

    }

    /**
     * 焦点变化处理，只有更新按钮调用 configTabText() 配置文本样式。
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.updateLayout:
                configTabText(v, hasFocus);
                break;
        }
    }


    public class UninstallReceiverCallback implements InstallReceiverManager.OnPackageRemovedListener {
        @Override
        public void onPackageRemoved(String packageName) {
            LogUtils.i("uninstall package name : " + currentInstallPath);
            // Whatever package was removed, the file at currentInstallPath is deleted when a path
            // is set; the path is not cleared afterwards.
            if (!TextUtils.isEmpty(currentInstallPath)) {
                com.blankj.utilcode.util.FileUtils.delete(currentInstallPath);
            }
        }
    }


    /**
     * ======================
     * 按键监听
     * - 按返回：退出
     * - 连续按菜单: 清除数据
     * =========================
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the first press after a long pause sets the count to 0; six more presses, each
        // within 3 s of the last, raise it to 6 and clear data. That makes seven presses in all.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            //3秒内连续按7次清除数据
            if ((System.currentTimeMillis() - menuKeyDownTime) <= 3000) {
                menuKeyDownCount++;
            } else {
                menuKeyDownCount = 0;
            }
            menuKeyDownTime = System.currentTimeMillis();
            // The count resets before clearing, so a further run needs another seven presses. Menu
            // presses still fall through to super.onKeyDown.
            if (menuKeyDownCount >= 6) {
                menuKeyDownCount = 0;
                DataCleanManager.clearAllData();
            }
        }

        // 退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second Back press within 2 s of the toast finishes the activity; a later press
            // shows the toast again and restarts the 2 s window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //如果两次按键时间间隔大于2000毫秒，则不退出
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                //更新exitTime
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is always consumed here, so super never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also happens when a launched app or the installer comes to the front, so
        // HttpHelper.stopDownload is called then too.
        HttpHelper.stopDownload();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading so each install leads to a single reload.
        if (needsRefresh) {
            needsRefresh = false;
            reloadInstalledApps();
        }
    }

    /**
     * 创建一个动画，通过ValueAnimator产生从1到1.1的数值。
     * 使用addUpdateListener为每个数值变化注册一个回调，在这个回调中，
     * 我们通过setScaleX和setScaleY方法修改view的缩放以达到动画效果。
     */
    public void animateFocus(View title, View view, boolean hasFocus) {
        if (hasFocus) {
            // Focus gain scales the title from 1.0 to 1.1 over 300 ms; the overshoot interpolator
            // briefly passes 1.1 before settling.
            ValueAnimator appear = ValueAnimator.ofFloat(1, 1.1f).setDuration(300);
            appear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyScaleUp(title, animation);
                }
            });
            appear.setInterpolator(new OvershootInterpolator());
            appear.start();
            view.setBackgroundResource(R.drawable.market_item_frame);
        } else {
            // Focus loss scales back from 1.1 to 1.0 over 300 ms with the default interpolator and
            // removes the frame at once.
            ValueAnimator disappear = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            disappear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyScaleDown(title, animation);
                }
            });
            disappear.start();
            view.setBackground(null);
        }
    }

    /**
     * 回调可能发生在界面结束之后，
     * 因此增加了isFinishing的判断，一旦该界面结束了，
     * 那么即使继续接收了回调也不再修改view的缩放了。
     */
    public void applyScaleUp(View view, ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        view.setScaleX((Float) animation.getAnimatedValue());
        view.setScaleY((Float) animation.getAnimatedValue());
    }

    public void applyScaleDown(View view, ValueAnimator animation) {
        // Same guard as applyScaleUp.
        if (isFinishing()) {
            return;
        }
        view.setScaleX((Float) animation.getAnimatedValue());
        view.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * 删除已下载的安装包
     */
    public final void deleteApkFile(String downloadUrl) {
        String downloadPath = FileUtils.marketDir;
        File dir = new File(downloadPath);
        dir.mkdir();
        // The name is the text after the last '/' with no ".apk" suffix added, so it matches only
        // files saved under exactly that name.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        File apkFile = new File(downloadPath + fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }


    /**
     * 显示下载进度
     */
    public void updateProgress(MyProgressCircle progressBar, Progress progress) {
        progressBar.setVisibility(View.VISIBLE);
        // Byte counts are cast to int for the ring; the ring must be visible before the first
        // update, as onStart does.
        progressBar.setMax((int) progress.totalBytes);
        progressBar.setProgress((int) progress.currentBytes);
        progressVisible = true;
    }

    /**
     * 卸载和安装后刷新app数据
     */
    public final void reloadInstalledApps() {
        // Both shared lists are cleared and refilled in place, so any holder of the same list
        // objects sees the new content.
        BaseApplication.homeAppList.clear();
        BaseApplication.launcherSystemApps.clear();
        BaseApplication.homeAppList.addAll(AppUtils.getHomeAppList(this, dbtools));
        BaseApplication.launcherSystemApps.addAll(AppUtils.getLauncherSystemApps());
    }


    /**
     * 绑定到 普通app
     */
    public class AppAdapter extends CommonAdapter<ApplicationMarket.DataBean.SendAppBean> {

        public AppAdapter(Context context, int layoutId, List<ApplicationMarket.DataBean.SendAppBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, final ApplicationMarket.DataBean.SendAppBean appBean, int position) {
            final TextView appName = holder.getView(R.id.tv_application_name);
            MyProgressCircle circleProgressBar = holder.getView(R.id.circleProgressBar);
            final TextView updateImage = holder.getView(R.id.updateImg);
            holder.itemView.setFocusable(true);
            ImageView appIcon = holder.getView(R.id.iv_application);
            // Views come from a recycled holder, so every visible state below is set on each bind,
            // not only when it changes.
            GlideUtils.loadImageSimple(ApplicationMarketActivity.this, appIcon, appBean.getIconUrl());

            appName.setText(appBean.getTitle());

            if (appBean.getMust_switch() == 1) {
                deleteApkFile(appBean.getApkUrl());
            }

            // A version code of 0 is taken to mean the package is not installed.
            int localVersionCode = AppUtils.getVersionCodeQuietly(mContext, appBean.getPackageName());
            Log.e("版本信息---", localVersionCode + "");
            if (localVersionCode != 0) {
                updateImage.setVisibility(View.VISIBLE);
                updateImage.setText("已安装");
                // Example: installed version 10 and config version 12 shows "可更新"; equal or older
                // config versions keep "已安装".
                if (appBean.getVersion() > localVersionCode) {
                    updateImage.setText("可更新");
                }
            } else {
                // A recycled cell may still show the label of an installed app.
                updateImage.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, so a recycled cell acts on its current item,
            // not on the one it showed before.
            holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
                applyFocusStyle(holder, appName, view, hasFocus);
            });

            // The click captures the version code read at bind time; the label text read in
            // handleItemClick decides which path is taken.
            holder.itemView.setOnClickListener(v -> {
                handleItemClick(localVersionCode, updateImage, appBean, circleProgressBar, position, v);
            });
        }

        public void applyFocusStyle(ViewHolder holder, TextView appName, View view, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                // Both branches use white text; only the background marks focus.
                appName.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_app_false);
                appName.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(view, hasFocus);
        }

        public void handleItemClick(int localVersionCode, final TextView updateImage, ApplicationMarket.DataBean.SendAppBean appBean, MyProgressCircle circleProgressBar, int position, View v) {
            // Only the "已安装" label launches the app; "可更新" and uninstalled apps go to
            // startDownloadOrInstall.
            if (localVersionCode != 0 && updateImage.getText().equals("已安装")) {
                ToastUtil.showCleanToast(BaseApplication.appContext);
                //如果已安装则跳至app (a package without a launcher entry is not started)
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(appBean.getPackageName());
                if (mainIntent != null) {
                    startActivity(mainIntent);
                }
            } else {
                // An update is downloaded over the installed app, as the banner row does; one
                // installed from another channel is still uninstalled first.
                boolean update = updateImage.getText().equals("可更新") && (appBean.channelID == null || appBean.channelID.isEmpty()
                        || appBean.channelID.contains(AppChannelUtil.getChannel(BaseApplication.appContext, appBean.getPackageName())));
                // update is true only for an update whose channel is allowed: no channel list, or
                // one containing the installed channel. With false and the app installed,
                // startDownloadOrInstall uninstalls the foreign copy instead.
                startDownloadOrInstall(appBean.getPackageName(), appBean.getApkUrl(), appBean.channelID, circleProgressBar, position, update);
            }
        }
    }

    /**
     * Shared by banner and grid clicks. An installed app without showForce is launched, or
     * uninstalled when its channel is not listed. In every other case the APK is installed from
     * the market folder if it is already there, or downloaded first.
     */
    public final void startDownloadOrInstall(String packageName, String downloadUrl, List<String> channelID, MyProgressCircle circleProgressBar, int position, boolean showForce) {

        //判断是否安装
        if (AppUtils.isPackageInstalled(packageName) && !showForce) {
            //判断是否是当前渠道安装的
            final String currentChannelName = AppChannelUtil.getChannel(BaseApplication.appContext, packageName);
            // A null or empty channel list accepts any channel, so the installed copy is launched.
            if (channelID == null || channelID.isEmpty() || channelID.contains(currentChannelName)) {
                //如果已安装则跳至app
                ToastUtil.showCleanToast(BaseApplication.appContext);
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (mainIntent != null) {
                    startActivity(mainIntent);
                }
            } else {
                String downloadPath = FileUtils.marketDir;
                File dir = new File(downloadPath);
                dir.mkdir();
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                if (!fileName.contains(".apk")) {
                    fileName += ".apk";
                }
                // Names of 250 or more characters become the 32-character MD5 hex plus ".apk",
                // keeping the file name short. Both branches hash the same way, so they agree on
                // the path.
                if (fileName.length() >= 250) {
                    fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
                }

                File apkFile = new File(downloadPath + fileName);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                // Only the uninstall is requested; the new build is fetched on a later click.
                com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
            }
        } else {
            // Offline clicks show a toast and stop before any file or download is touched.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong("网络未连接，请检查");
                return;
            }
            String downloadPath = FileUtils.marketDir;
            File dir = new File(downloadPath);
            dir.mkdir();
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            if (!fileName.contains(".apk")) {
                fileName += ".apk";
            }
            if (fileName.length() >= 250) {
                fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
            }
            final File apkFile = new File(downloadPath + fileName);
            LogUtils.i("download path  : " + apkFile.getAbsolutePath());
            // A file already present and larger than 1 MiB (1,048,576 bytes) counts as complete
            // and is installed without downloading. Smaller or missing files are downloaded again.
            if (apkFile.exists() && apkFile.length() > 1024 * 1024) {
                //判断文件是否已下载
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
            } else {
                String path = "";
                // The .temp path is used only when HttpHelper reports no download running. For
                // "/market/app.apk" it is "/market/app.temp"; every ".apk" in the path is
                // replaced.
                if (!HttpHelper.isDownloading) {
                    path = apkFile.getAbsolutePath().replace(".apk", ".temp");
                } else {
                    // When the running download is for this same URL, its .temp file is deleted.
                    if (HttpHelper.downloadFileUrl.equals(downloadUrl)) {
                        LogUtils.i("TAG===1111111");
                        com.blankj.utilcode.util.FileUtils.delete(apkFile.getAbsolutePath().replace(".apk", ".temp"));
                    }
                }
                // Removes any stale partial file before a new download writes to the same path.
                com.blankj.utilcode.util.FileUtils.delete(path);
                LogUtils.i("path=====" + path);
                String finalPath = path;
                // When a download was already running, finalPath is empty and onSuccess returns
                // without renaming or installing.
                HttpHelper.downloadFile(downloadUrl, finalPath, new HttpHelper.HttpCallback() {
                    @Override
                    public void onStart() {
                        // Callbacks are posted to views so the ring is updated on the main thread;
                        // onStart shows it at 0 of 100 until real sizes arrive.
                        circleProgressBar.post(() -> {
                            Progress progress = new Progress(0L, 100L);
                            updateProgress(circleProgressBar, progress);
                        });
                    }

                    @Override
                    public void onProgressUpdate(int total, int current) {
                        appApplicationLayout.post(() -> {
                            Progress progress = new Progress(current, total);
                            updateProgress(circleProgressBar, progress);
                        });
                    }

                    @Override
                    public void onSuccess(String response) {
                        // An empty path means nothing was written for this click, so there is no
                        // file to rename.
                        if (TextUtils.isEmpty(finalPath)) {
                            return;
                        }
                        LogUtils.i("TAG=====response : " + downloadUrl);
                        appApplicationLayout.post(() -> {
                            // The .temp file is renamed to its .apk name only after success, so a
                            // cancelled or broken download never leaves a file that passes the
                            // size check above.
                            File realFile = FileUtils.renameFile(finalPath, apkFile.getAbsolutePath());
                            // Files of 1 MiB or less are not installed, but the ring is still
                            // hidden.
                            if (realFile.length() > 1024 * 1024) {
                                // Recording the path before installing lets
                                // UninstallReceiverCallback delete it later, and needsRefresh
                                // makes the next onResume reload the app lists.
                                currentInstallPath = realFile.getAbsolutePath();
                                needsRefresh = true;
                                appAdapter.notifyItemChanged(position);
                                AppUtils.chmodAndInstallApk(BaseApplication.appContext, realFile);
                            }
                            circleProgressBar.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // On error only the ring is hidden; the .temp file and the row label stay
                        // as they were.
                        circleProgressBar.post(() -> {
                            circleProgressBar.setVisibility(View.GONE);
                        });
                    }
                });
            }
        }
    }

    /**
     * 下载监听
     */
    public class AppDownloadListener implements OnDownloadListener {
        public final MyProgressCircle circleProgressBar;
        public final int position;
        public final File apkFile;

        public AppDownloadListener(MyProgressCircle circleProgressBar, int position, File apkFile) {
            this.circleProgressBar = circleProgressBar;
            this.position = position;
            this.apkFile = apkFile;
        }

        @Override
        public void onDownloadSuccess() {
            // The ring is hidden before installing, and install work runs on a new thread.
            progressVisible = false;
            circleProgressBar.setVisibility(View.GONE);
            new Thread(new InstallAfterDownloadTask()).start();
        }

        @Override
        public void onDownloadError(com.aldaza.apphelper.net.Error error) {
            circleProgressBar.setVisibility(View.GONE);
            // A negative position has no grid row, so only the ring is hidden and progressVisible
            // stays as it was.
            if (position >= 0) {
                progressVisible = false;
                appAdapter.notifyItemChanged(position);
            }
        }

        public class InstallAfterDownloadTask implements Runnable {
            @Override
            public void run() {
                // needsRefresh is set before the installer opens, so the resume after it reloads
                // the app lists.
                needsRefresh = true;
                appAdapter.notifyItemChanged(position);
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
            }
        }
    }

    /**
     * On download success, installs the file with SystemCtrlUtil on a new thread and removes it
     * once installed; errors are ignored.
     */
    public class ApkCleanupListener implements OnDownloadListener {
        public final File apkFile;

        public ApkCleanupListener(File apkFile) {
            this.apkFile = apkFile;
        }

        @Override
        public void onDownloadSuccess() {
            new Thread(new DeleteAfterInstallTask()).start();
        }

        @Override
        public void onDownloadError(com.aldaza.apphelper.net.Error error) {

        }

        public class DeleteAfterInstallTask implements Runnable {
            @Override
            public void run() {
                needsRefresh = true;
                // The APK is deleted only when installApk returns true; after a failed install the
                // file stays for another try.
                if (SystemCtrlUtil.installApk(apkFile)) {
                    apkFile.delete();
                    // needsRefresh was set just before, so this call runs reloadInstalledApps and
                    // clears the flag.
                    onResume(); // 在安装后重新加载数据
                }
            }
        }
    }

}
