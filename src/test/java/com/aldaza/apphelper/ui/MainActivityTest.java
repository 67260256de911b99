/*
 * Drives MainActivity, the home screen, in a TV-like landscape configuration where views stay out
 * of touch mode, against a TestServer serving the config and four poster images. The helpers are
 * public static, so code outside this class can call them. install registers a launchable package
 * with a version, a system flag and a channel, and refillAppLists reruns the application's
 * onCreate to rebuild its app lists. The tests cover the entry labels and posters, and poster
 * clicks that launch, download or uninstall by version and channel. They also cover the focused
 * poster's enlargement and centring, the app popups and dialog, the theme list, and the
 * memory-clean toast.
 */
package com.aldaza.apphelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.DownLoadingAppDialog;
import com.aldaza.apphelper.entity.PicSize;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = MainActivityTest.TvResources.class)
public class MainActivityTest {
    /** A TV's framework config: views are not in touch mode, attached or not. */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        Resources real;

        /**
         * Answers false for the framework's config_defaultInTouchMode resource. Any other id goes
         * through the Direct reflector to the real getBoolean, which bypasses this shadow and so
         * cannot recurse into it.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
                    && reflector(Direct.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean getBoolean(int id);
        }
    }

    private ActivityController<MainActivity> controller;

    /** Registers a launchable app; call refillAppLists() once all are in. */
    public static void install(String pkg, boolean system, int version, String channel) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last dot-separated segment, e.g. "com.example.user.alpha" gives
        // "alpha", which names() later reads back.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.metaData = new Bundle();
        // An empty channel still stores the key, with an empty value.
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        pm.installPackage(info);
        // A ".Main" activity with a MAIN/LAUNCHER filter makes the package's launch intent
        // resolve.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Fills BaseApplication's app lists again, as it does at start. */
    public static void refillAppLists() {
        // Rerunning onCreate on the live application rebuilds its lists from the packages
        // installed at that moment, so install calls must come first.
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The package the next started activity belongs to (launch intents name a component). */
    public static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started, the component's package for a launch intent, and
        // otherwise the action, such as ACTION_DELETE or ACTION_VIEW.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getAction();
    }

    /** The app names a list shows. */
    public static List<String> names(RecyclerView list) {
        // Idling 100 ms lets pending layout bind the children before they are read.
        idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_application_name)).getText().toString());
        }
        return names;
    }

    public static View item(RecyclerView list, int position) {
        idle(100);
        // Returns the ll_application view inside the child at that position, which is the view the
        // tests click.
        return list.getChildAt(position).findViewById(R.id.ll_application);
    }

    public static ActivityController<MainActivity> startHome(TestServer server) throws Exception {
        server.serveStubConfig();
        // Each poster is served from the stubs directory under /posters/ with an image/png type.
        for (String poster : new String[]{"theme1", "theme2", "theme3", "theme4"}) {
            server.serve("/posters/" + poster + ".png", "image/png", Files.readAllBytes(Paths.get("stubs/posters/" + poster + ".png")));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen counts as ready once its adapter holds four items.
        assertTrue(TestServer.waitFor(() -> controller.get().homeAdapter.getItemCount() == 4));
        return controller;
    }

    private MainActivity start(TestServer server) throws Exception {
        controller = startHome(server);
        return controller.get();
    }

    @After
    public void tearDown() {
        // The market directory is not cleared between tests, so the two APKs the poster test may
        // download are deleted here.
        controller.destroy();
        for (String name : new String[]{"com.example.tv.vod.apk", "com.example.tv.music.apk"}) {
            new File(FileUtils.marketDir + name).delete();
        }
    }

    @Test
    public void homeShowsItsEntriesAndTheConfigsPosters() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = start(server);
            assertEquals("应用市场", ((TextView) activity.findViewById(R.id.entryMarket)).getText().toString());
            assertEquals("文件面板", ((TextView) activity.findViewById(R.id.entryFilePanel)).getText().toString());
            assertEquals(View.VISIBLE, activity.standardThemeView.getVisibility());
            for (int id : new int[]{R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4}) {
                ImageView poster = activity.findViewById(id);
                assertTrue(TestServer.waitFor(() -> poster.getDrawable() != null));
            }
        }
    }

    @Test
    public void posterLaunchesAnInstalledAppElseDownloadsAndInstallsIt() throws Exception {
        try (TestServer server = new TestServer()) {
            // live at version 1 launches. vod at version 0 is out of date. music at version 5 has
            // channel "a".
            install("com.example.tv.live", false, 1, "");
            install("com.example.tv.vod", false, 0, "");
            install("com.example.tv.music", false, 5, "a");
            server.serve("/apk/com.example.tv.vod.apk", "application/octet-stream", new byte[300000]);
            server.serve("/apk/com.example.tv.music.apk", "application/octet-stream", new byte[300000]);
            MainActivity activity = start(server);
            new File(FileUtils.marketDir).mkdirs();
            activity.findViewById(R.id.view1_parent).performClick();
            assertEquals("com.example.tv.live", nextStarted());
            // version 0 is below the config's "1": download with progress, then install
            activity.findViewById(R.id.view2_parent).performClick();
            DownLoadingAppDialog dialog = (DownLoadingAppDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(TestServer.waitFor(() -> !dialog.isShowing()));
            // After the whole 300000-byte body arrives, the dialog reads 100% as it closes.
            assertEquals("100%", ((TextView) dialog.findViewById(R.id.current_progress_textview)).getText().toString());
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(FileUtils.marketDir + "com.example.tv.vod.apk").exists());
            // channel "a" is not among the config's: uninstall first, then download
            BaseApplication.launchConfigBean.getStandardModel().getApp3().getChannelID().add("b");
            activity.findViewById(R.id.view3_parent).performClick();
            assertEquals(Intent.ACTION_DELETE, nextStarted());
            // After the delete intent the download still runs, and the install view intent follows
            // once the file exists.
            assertTrue(TestServer.waitFor(() -> new File(FileUtils.marketDir + "com.example.tv.music.apk").exists()));
            assertEquals(Intent.ACTION_VIEW, nextStarted());
            BaseApplication.launchConfigBean.getStandardModel().getApp3().getChannelID().clear();
        }
    }

    @Test
    public void posterRowEnlargesCentresAndOpensTheFocusedPoster() throws Exception {
        try (TestServer server = new TestServer()) {
            install("com.example.tv.movie3", false, 1, "");
            MainActivity activity = start(server);
            RecyclerView row = activity.homeRecyclerView;
            // the last poster bound has a picture size of its own
            activity.homeAdapter.movieItems.get(3).setPicSize(new PicSize(500, 800));
            activity.homeAdapter.notifyDataSetChanged();
            idle(100);
            // Position 1 keeps the default size and is the reference for the focused position 2's
            // width and centring.
            View plain = row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout);
            View poster = row.findViewHolderForAdapterPosition(2).itemView;
            // requestFocus works because TvResources keeps views out of touch mode. Idling 1000 ms
            // lets the scroll and the growth finish.
            poster.requestFocus();
            idle(1000);
            View layout = poster.findViewById(R.id.itemLayout);
            // The focused layout is 1.2 times the plain width, e.g. 300 px becomes 360.
            assertEquals((int) (plain.getLayoutParams().width * 1.2), layout.getLayoutParams().width);
            // centred when the scroll began; the poster then grew by a tenth on each side
            assertEquals(row.getWidth() / 2f, (poster.getLeft() + poster.getRight()) / 2f, plain.getWidth() / 10f + 1);
            poster.performClick();
            assertEquals("com.example.tv.movie3", nextStarted());
        }
    }

    @Test
    public void appPopupsListTheirAppsAndLaunchTheChosenOne() throws Exception {
        try (TestServer server = new TestServer()) {
            install("com.example.user.alpha", false, 1, "");
            install("com.android.sys.beta", true, 1, "");
            // The lists are rebuilt only after both packages exist, beta flagged as a system app.
            refillAppLists();
            MainActivity activity = start(server);
            Application app = RuntimeEnvironment.getApplication();

            activity.findViewById(R.id.entryAllApps).performClick();
            PopupWindow all = shadowOf(app).getLatestPopupWindow();
            RecyclerView list = all.getContentView().findViewById(R.id.recyclerView);
            // The all-apps popup shows AppHelper, alpha and a system group whose nested list holds
            // the single system app.
            assertEquals(Arrays.asList("AppHelper", "alpha", "系统应用"), names(list));
            RecyclerView group = list.getChildAt(2).findViewById(R.id.rv_application);
            assertEquals(1, group.getAdapter().getItemCount());
            // Launching alpha from the popup also dismisses it.
            item(list, 1).performClick();
            assertEquals("com.example.user.alpha", nextStarted());
            assertFalse(all.isShowing());

            activity.findViewById(R.id.entrySystemApps).performClick();
            // The system-apps entry opens a dialog listing only beta.
            RecyclerView system = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            assertEquals(Collections.singletonList("beta"), names(system));
            item(system, 0).performClick();
            assertEquals("com.android.sys.beta", nextStarted());

            activity.findViewById(R.id.entryAppList).performClick();
            PopupWindow every = shadowOf(app).getLatestPopupWindow();
            list = every.getContentView().findViewById(R.id.recyclerView);
            // The app-list popup shows system apps flat among the rest, with no group.
            assertEquals(Arrays.asList("AppHelper", "alpha", "beta"), names(list));
            item(list, 2).performClick();
            assertEquals("com.android.sys.beta", nextStarted());
            assertFalse(every.isShowing());

            // a listed system app that lost its launcher entry is not started
            shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.android.sys.beta", "com.android.sys.beta.Main"));
            // The dialog list from before is clicked again after beta's launcher activity is
            // removed.
            item(system, 0).performClick();
            assertNull(nextStarted());
        }
    }

    @Test
    public void themeListFocusesTheStoredThemeAndStoresTheChoice() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = start(server);
            RecyclerView themes = activity.themeRecyclerView;
            // Each pass opens the list, finds five titles and focus on the previous choice, then
            // clicks the next one. Focus first lands on the second title even though appTheme is
            // 0.
            PreferencesUtil.putInt("appTheme", 0);
            String[] titles = {"标准", "影视", "娱乐", "儿童", "酒店"};
            // the title chosen (focused when the list opens next), is_open_child_model, appTheme
            Object[][] choices = {{"影视", false, 0}, {"儿童", true, 0}, {"标准", false, 1}, {"酒店", false, 4}};
            String focused = "影视";
            for (Object[] choice : choices) {
                activity.findViewById(R.id.entryTheme).performClick();
                idle(100);
                assertEquals(View.VISIBLE, themes.getVisibility());
                assertEquals(5, themes.getChildCount());
                TextView title = themes.getFocusedChild().findViewById(R.id.movie_textview);
                assertEquals(focused, title.getText().toString());
                // Clicks the child at the index of the chosen title within the fixed title order.
                themes.getChildAt(Arrays.asList(titles).indexOf(choice[0])).performClick();
                assertEquals(View.GONE, themes.getVisibility());
                assertEquals(choice[1], PreferencesUtil.getBoolean("is_open_child_model", false));
                assertEquals(choice[2], PreferencesUtil.getInt("appTheme"));
                focused = (String) choice[0];
            }
        }
    }

    @Test
    public void cleanShowsTheBestStateOrTheFreedMemory() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = start(server);
            activity.findViewById(R.id.entryClean).performClick();
            // The first cleanup has no processes to stop. The same toast view first shows the
            // preparing text and 1.5 s later the best-state text.
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
            assertEquals("准备释放空间", message.getText().toString());
            idle(1500);
            assertEquals("已达最佳状态", message.getText().toString());

            install("com.example.user.alpha", false, 1, "");
            // A cached-importance process of the installed alpha package gives the cleanup
            // something to stop, which switches the message to the freed-memory form.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("alpha", 1, new String[]{"com.example.user.alpha"});
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setProcesses(Collections.singletonList(process));
            activity.findViewById(R.id.entryClean).performClick();
            message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
            idle(1500);
            assertEquals("已释放0M内存", message.getText().toString());

            // the next cleanup finds nothing left to stop
            shadowOf(am).setProcesses(Collections.emptyList());
            activity.findViewById(R.id.entryClean).performClick();
            message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
            idle(1500);
            assertEquals("已达最佳状态", message.getText().toString());
        }
    }
}
