/*
 * Drives ApplicationMarketActivity in a 1280x720 dp landscape configuration against a TestServer
 * that serves the config and APK files. Each test starts with cleared SPUtils storage and an empty
 * market directory. It opens the activity through open(), which waits for the adapter built from
 * the loaded config and drains the started-activity queue. It then clicks items or presses keys
 * and checks the started intents, the files written and the bound views. Installed packages get
 * version codes and an optional channel meta-data entry, which steer the badges and the launch,
 * update or uninstall choice. doc() and serve() edit and re-serve the config JSON for a single
 * test.
 */
package com.aldaza.apphelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.RestartDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.AppMarketUpdate;
import com.aldaza.apphelper.ui.setting.SharedActivity;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.aldaza.apphelper.view.MyProgressCircle;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ApplicationMarketActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server instance lives for the whole test. setUp serves the default config on it and
     * tearDown closes it.
     */
    private final TestServer server;
    private ActivityController<ApplicationMarketActivity> controller;

    public ApplicationMarketActivityTest() throws Exception {
        server = new TestServer();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the preferences drops any cached config, so each test loads from the server
        // unless it stores one itself. The market directory is recreated empty, so every download
        // starts with no file.
        SPUtils.getInstance().clear();
        FileUtils.deleteRecursively(new File(FileUtils.marketDir));
        new File(FileUtils.marketDir).mkdirs();
        server.serveStubConfig();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before open(), and the server must still be
        // closed.
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        // currentInstallPath is static and set by an install, so it is reset here to keep it out
        // of the next test.
        ApplicationMarketActivity.currentInstallPath = "";
    }

    private ApplicationMarketActivity open() throws Exception {
        controller = Robolectric.buildActivity(ApplicationMarketActivity.class, new Intent(app, ApplicationMarketActivity.class)).setup();
        ApplicationMarketActivity a = controller.get();
        // The adapter exists only after the config has loaded. Idling after that binds the list
        // cells the tests read.
        assertTrue(TestServer.waitFor(() -> a.appAdapter != null));
        shadowOf(Looper.getMainLooper()).idle();
        while (started() != null) {
            // drops the permission request of onCreate
        }
        return a;
    }

    /**
     * Collects the text of the view with that id from each laid-out child, or "-" when the view is
     * hidden. Only bound children count, so the list must fit on screen.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            out.add(v.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) v).getText()) : "-");
        }
        return out;
    }

    /**
     * With a null channel, metaData stays unset, so the channel key is absent rather than empty.
     */
    private void install(String pkg, int versionCode, String channel) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (channel != null) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private JsonObject doc() throws IOException {
        // Reads the same config file the server serves and swaps its fixed local address for this
        // server's URL, so edited copies still point at the APKs served here.
        String json = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(json.replace("http://127.0.0.1:8765", server.url(""))).getAsJsonObject();
    }

    private static JsonObject market(JsonObject doc, String list, int i) {
        return doc.getAsJsonObject("appMarketConfig").getAsJsonArray(list).get(i).getAsJsonObject();
    }

    private void serve(JsonObject doc) {
        server.serve("/config.json", "application/json", doc.toString());
    }

    /**
     * Adds a MAIN/LAUNCHER activity, so a launch intent for the package resolves. install() alone
     * does not.
     */
    private void launchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void press(ApplicationMarketActivity a, int key, int times) {
        for (int i = 0; i < times; i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /**
     * A custom toast carries a view whose message TextView holds the text. A plain toast falls
     * back to the text the shadow recorded.
     */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsSortedBannerRowAndHotGridWithVersionBadges() throws Exception {
        // Karaoke at version 2 and movies at version 1 get different badges, and the movies badge
        // is the one the banner row also shows.
        install("com.example.tv.karaoke", 2, null);
        install("com.example.tv.movies", 1, null);
        ApplicationMarketActivity a = open();
        assertEquals("按遥控 返回键 可返回主界面", a.marketTitleView.getText().toString());
        assertEquals(View.VISIBLE, a.topRecommendLayout.getVisibility());
        assertEquals("[天天K歌, 影视大全]", texts(a.topRecyclerView, R.id.titleTv).toString());
        assertEquals("[天天K歌, 影视大全]", texts(a.recyclerView, R.id.tv_application_name).toString());
        assertEquals("[已安装, 可更新]", texts(a.recyclerView, R.id.updateImg).toString());
        // cells bound again after karaoke is uninstalled drop its label
        shadowOf(app.getPackageManager()).deletePackage("com.example.tv.karaoke");
        // Badges are read at bind time, so the cells only change after notifyDataSetChanged and an
        // idle rebind.
        a.appAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-, 可更新]", texts(a.recyclerView, R.id.updateImg).toString());
        // the banner row badges only the installed app that has a newer version listed
        assertEquals(View.GONE, a.topRecyclerView.getChildAt(0).findViewById(R.id.updateImg).getVisibility());
        assertEquals(View.VISIBLE, a.topRecyclerView.getChildAt(1).findViewById(R.id.updateImg).getVisibility());
    }

    @Test
    public void clickDownloadsTheApkAndInstallsItAndRemovalDeletesIt() throws Exception {
        // A 1100 KiB body gives an exact, non-round byte count that the circle's max and final
        // progress must both match.
        server.serve("/apk/com.example.tv.karaoke.apk", "application/octet-stream", new byte[1100 * 1024]);
        ApplicationMarketActivity a = open();
        View item = a.recyclerView.getChildAt(0);
        MyProgressCircle circle = item.findViewById(R.id.circleProgressBar);
        item.performClick();
        // A one-element array lets the waitFor lambda hand back the intent it polled.
        Intent[] install = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (install[0] = started()) != null));
        File apk = new File(FileUtils.marketDir + "com.example.tv.karaoke.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent must carry the FileProvider content URI of the saved file under the
        // app's authority.
        assertEquals(FileProvider.getUriForFile(app, "com.aldaza.apphelper.fileprovider", apk), install[0].getData());
        assertEquals(1100 * 1024, apk.length());
        // the circle went through the download's progress and is hidden again
        assertEquals(1100 * 1024, circle.max);
        assertEquals(1100 * 1024, circle.progress);
        assertEquals(View.GONE, circle.getVisibility());
        assertEquals(apk.getAbsolutePath(), ApplicationMarketActivity.currentInstallPath);
        // A package-removed broadcast for karaoke must delete its downloaded APK once the looper
        // delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.tv.karaoke")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
    }

    @Test
    public void failedDownloadHidesTheProgress() throws Exception {
        ApplicationMarketActivity a = open();
        // No APK is served in this test, so the download this click starts fails.
        View item = a.topRecyclerView.getChildAt(1);
        MyProgressCircle circle = item.findViewById(R.id.circleProgressBar);
        item.performClick();
        // shown at the start (max 100), hidden by the error
        assertTrue(TestServer.waitFor(() -> !HttpHelper.isDownloading && circle.max == 100 && circle.getVisibility() == View.GONE));
        // A failed download starts no install.
        assertNull(started());
    }

    @Test
    public void offlineStartShowsTheCachedConfigAndLoadsOnceOnline() throws Exception {
        // Keeps the real network info so it can be restored later. A null active network makes the
        // app see itself offline.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The config is cached under the key the activity reads at start, so the lists appear with
        // no network.
        SPUtils.getInstance().put("appMarketConfigBean", doc().toString());
        ApplicationMarketActivity a = open(); // the lists are there at once
        assertEquals("[天天K歌, 影视大全]", texts(a.topRecyclerView, R.id.titleTv).toString());
        assertEquals("[天天K歌, 影视大全]", texts(a.recyclerView, R.id.tv_application_name).toString());
        a.recyclerView.getChildAt(0).performClick();
        // Offline, the click starts no download and shows the not-connected toast once the looper
        // runs.
        assertFalse(HttpHelper.isDownloading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络未连接，请检查", toastText());
        JsonObject doc = doc();
        // Making the first app not hot shrinks the hot list to one item. hotApps reaching size 1
        // therefore proves the config was loaded again after the network returned.
        market(doc, "allApps", 0).addProperty("isHot", false);
        serve(doc);
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(TestServer.waitFor(() -> a.hotApps.size() == 1));
    }

    @Test
    public void updateCheckInstallsOnlyANewerVersionWhenSwitchedOn() throws Exception {
        server.serve("/apk/apphelper.apk", "application/octet-stream", new byte[100]);
        ApplicationMarketActivity a = open();
        // launchConfigBean is the static loaded config. Code number 2 triggers the update after a
        // second of looper time, while code 1 below does not.
        AppMarketUpdate update = BaseApplication.launchConfigBean.getUserConfig().getAppMarketUpdate();
        update.setCodeNumber(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] install = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (install[0] = started()) != null));
        File apk = new File(FileUtils.marketDir + "apphelper.apk");
        assertEquals(FileProvider.getUriForFile(app, "com.aldaza.apphelper.fileprovider", apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // With the switch off, and then on with code 1, which is not newer, neither check may
        // start a download or an install.
        update.setOnOff(false);
        a.checkAppUpdate();
        update.setOnOff(true);
        update.setCodeNumber(1);
        a.checkAppUpdate();
        assertFalse(HttpHelper.isDownloading);
        assertNull(started());
    }

    @Test
    public void oneVisitDownloadsAndInstallsTheUpdateOnceForTheCachedAndTheLoadedConfig() throws Exception {
        JsonObject doc = doc();
        doc.getAsJsonObject("userConfig").getAsJsonObject("appMarketUpdate").addProperty("codeNumber", 2);
        serve(doc);
        server.serve("/apk/apphelper.apk", "application/octet-stream", new byte[100]);
        // loadAsyncData caches a config with code 2 before the activity opens. The activity then
        // uses the cached copy and loads the served one, two config hits in all.
        HttpHelper.loadAsyncData();
        assertTrue(TestServer.waitFor(() -> !SPUtils.getInstance().getString("appMarketConfigBean").isEmpty()));
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestServer.waitFor(() -> server.hits("/config.json") == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> installs = new ArrayList<>();
        // Each poll drains all started activities and stops once no download runs and the install
        // count equals the APK hits. The assertion after it then demands exactly one.
        assertTrue(TestServer.waitFor(() -> {
            for (Intent i; (i = started()) != null; ) {
                installs.add(i);
            }
            return !HttpHelper.isDownloading && installs.size() == server.hits("/apk/apphelper.apk");
        }));
        assertEquals(1, installs.size());
    }

    @Test
    public void entriesOpenTheSharedCentreAndTheMoreAppsDialog() throws Exception {
        JsonObject doc = doc();
        // Giving the third app another type keeps it out of the dialog list, which shows two
        // names. Movies lists only channel "mine" while the installed copy says "other".
        market(doc, "allApps", 2).addProperty("type", "游戏");
        JsonObject movies = market(doc, "allApps", 1);
        movies.add("channelID", JsonParser.parseString("[\"mine\"]"));
        serve(doc);
        install("com.example.tv.movies", 2, "other");
        server.serve("/apk/com.example.tv.karaoke.apk", "application/octet-stream", new byte[100]);
        ApplicationMarketActivity a = open();
        a.sharedLayout.performClick();
        assertEquals(SharedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.appApplicationLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals("[天天K歌, 影视大全]", texts(list, R.id.tv_application_name).toString());
        assertEquals("[-, 已安装]", texts(list, R.id.updateImg).toString());
        // The installed movies app has a channel the config does not list, so the click asks to
        // delete the package.
        list.getChildAt(1).performClick();
        Intent uninstall = started();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.tv.movies", uninstall.getDataString());
        // Karaoke is not installed, so the click downloads its APK and opens the installer.
        list.getChildAt(0).performClick();
        Intent[] install = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (install[0] = started()) != null));
        File apk = new File(FileUtils.marketDir + "com.example.tv.karaoke.apk");
        assertEquals(FileProvider.getUriForFile(app, "com.aldaza.apphelper.fileprovider", apk), install[0].getData());
    }

    @Test
    public void installedAppsAreLaunchedOrUninstalledByChannelAndBadgedOnesUpdated() throws Exception {
        JsonObject doc = doc();
        market(doc, "allApps", 1).add("channelID", JsonParser.parseString("[\"mine\"]"));
        market(doc, "allApps", 2).addProperty("isHot", true);
        serve(doc);
        // Karaoke at version 2 and kids at version 1 keep the default channel. Movies carries
        // channel "other", which is not in its listed "mine".
        install("com.example.tv.karaoke", 2, null);
        install("com.example.tv.movies", 1, "other");
        install("com.example.tv.kids", 1, null);
        launchable("com.example.tv.kids");
        server.serve("/apk/com.example.tv.movies.apk", "application/octet-stream", new byte[1100 * 1024]);
        server.serve("/apk/com.example.tv.kids.apk", "application/octet-stream", new byte[1100 * 1024]);
        ApplicationMarketActivity a = open();
        // installed, but with no launcher entry: nothing starts
        a.recyclerView.getChildAt(0).performClick();
        assertNull(started());
        launchable("com.example.tv.karaoke");
        a.recyclerView.getChildAt(0).performClick();
        assertEquals("com.example.tv.karaoke", started().getComponent().getPackageName());
        // an update is downloaded and installed, not the old version opened
        a.recyclerView.getChildAt(2).performClick();
        Intent[] update = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (update[0] = started()) != null));
        assertEquals(Intent.ACTION_VIEW, update[0].getAction());
        assertEquals(1, server.hits("/apk/com.example.tv.kids.apk"));
        // The banner row launches the installed karaoke just as the grid does.
        a.topRecyclerView.getChildAt(0).performClick();
        assertEquals("com.example.tv.karaoke", started().getComponent().getPackageName());
        // The grid cell for movies, whose channel is not listed, starts the uninstall.
        a.recyclerView.getChildAt(1).performClick();
        assertEquals("package:com.example.tv.movies", started().getDataString());
        // In the banner row the same movies entry instead downloads its APK and starts an install
        // view intent.
        a.topRecyclerView.getChildAt(1).performClick();
        Intent[] install = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (install[0] = started()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
    }

    @Test
    public void menuSevenTimesIn3sClearsDataAndOffersARestartAndBackTwiceIn2sLeaves() throws Exception {
        // Opening the market stores isMarket as true, and the restart path below clears it.
        ApplicationMarketActivity a = open();
        assertTrue(PreferencesUtil.getBoolean("isMarket", false));
        press(a, KeyEvent.KEYCODE_BACK, 1);
        assertEquals("再按一次退出", toastText());
        // Six presses, then a pause past the 3 s window, then one more is only the start of a new
        // count. The back press after it comes over 2 s after the first one, so it shows the
        // prompt again instead of leaving.
        press(a, KeyEvent.KEYCODE_MENU, 6);
        Thread.sleep(3100); // the key timing reads the wall clock
        press(a, KeyEvent.KEYCODE_MENU, 1);
        press(a, KeyEvent.KEYCODE_BACK, 1);
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // These six follow the single press after the pause, making seven within 3 s. That opens
        // the restart dialog and clears isMarket.
        press(a, KeyEvent.KEYCODE_MENU, 6);
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart instanceof RestartDialog && restart.isShowing());
        assertFalse(PreferencesUtil.getBoolean("isMarket", false));
        restart.findViewById(R.id.restartBtn).performClick();
        Intent relaunch = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // This back comes within 2 s of the previous one, so the activity finishes.
        press(a, KeyEvent.KEYCODE_BACK, 1);
        assertTrue(a.isFinishing());
    }
}
