/*
 * Builds the home from its views, its click entries and the launch config held in
 * BaseApplication.launchConfigBean. onCreate binds every entry view to onClick, sets up the poster
 * row (focus scrolls the row, a click goes to the theme view), shows any config already held and
 * then starts the async load. The "load_data_finish" event shows the config again. onClick routes
 * each entry to another screen, a popup, a dialog or the theme picker. The file entries share
 * storageRoot, so they follow the stored USB path when one is set.
 */
package com.aldaza.apphelper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.adapter.HomeAdapter;
import com.aldaza.apphelper.adapter.SelectThemeAdapter;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.AppQuickDialog;
import com.aldaza.apphelper.dialog.FileDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.MovieItem;
import com.aldaza.apphelper.entity.ThemeModel;
import com.aldaza.apphelper.ui.file.FileActivity;
import com.aldaza.apphelper.ui.setting.SharedActivity;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.aldaza.apphelper.utils.ToastUtil;
import com.aldaza.apphelper.view.AddApplicationPopupWindow;
import com.aldaza.apphelper.view.ApplicationPopupWindow;
import com.aldaza.apphelper.view.StandardThemelView;
import com.aldaza.apphelper.view.SystemApplicationPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

/**
 * The home: the launch config's posters and poster row, and one word for each part of the app.
 */
public class MainActivity extends BaseActivity2 implements View.OnClickListener {
    public StandardThemelView standardThemeView;
    public RecyclerView homeRecyclerView;
    public RecyclerView themeRecyclerView;
    public HomeAdapter homeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the activity receives
        // "load_data_finish" only while it exists.
        EventBus.getDefault().register(this);
        standardThemeView = findViewById(R.id.standardThemeView);
        homeRecyclerView = findViewById(R.id.homeRecyclerView);
        themeRecyclerView = findViewById(R.id.themeRecyclerView);
        // Each listed id must exist in activity_main, because a null from findViewById would throw
        // here; every one of them has a case in onClick's switch.
        for (int id : new int[]{R.id.entryMarket, R.id.entryShare, R.id.entryQuick, R.id.entryAllApps,
                R.id.entrySystemApps, R.id.entryAppList, R.id.entryTheme, R.id.entryClean, R.id.entryFiles,
                R.id.entryApk, R.id.entryImage, R.id.entryVideo, R.id.entryMusic, R.id.entryFilePanel}) {
            findViewById(id).setOnClickListener(this);
        }
        homeAdapter = new HomeAdapter(this, 0);
        homeAdapter.setListener(new HomeAdapter.ItemListener() {
            @Override
            public void onItemFocused(View view, int pos) {
                homeRecyclerView.smoothScrollToPosition(pos);
            }

            @Override
            public void onItemClicked(MovieItem movieItem) {
                standardThemeView.installOrLaunch(movieItem);
            }
        });
        homeRecyclerView.setAdapter(homeAdapter);
        // Called before the load starts, so a config BaseApplication already holds appears at
        // once; the event handler calls it again when "load_data_finish" arrives.
        showConfig();
        HttpHelper.loadAsyncData();
    }

    /**
     * Shows the loaded launch config: the theme posters and the movies of the poster row.
     */
    public void showConfig() {
        // With nothing loaded, the theme view keeps its layout visibility and the row stays empty
        // until the finish event calls again.
        if (BaseApplication.launchConfigBean == null) {
            return;
        }
        standardThemeView.setVisibility(View.VISIBLE);
        standardThemeView.initData();
        // Either level of the movie mode can be missing; the poster row then keeps its previous
        // items.
        if (BaseApplication.launchConfigBean.getMovieMode() != null && BaseApplication.launchConfigBean.getMovieMode().getMovies() != null) {
            homeAdapter.setItems(BaseApplication.launchConfigBean.getMovieMode().getMovies());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // Other string events on the bus are ignored. Delivery on the main thread matters because
        // showConfig touches views.
        if ("load_data_finish".equals(message)) {
            showConfig();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entryMarket:
                startActivity(new Intent(this, ApplicationMarketActivity.class));
                break;
            case R.id.entryShare:
                startActivity(new Intent(this, SharedActivity.class));
                break;
            case R.id.entryQuick:
                new AppQuickDialog(this).show();
                break;
            case R.id.entryAllApps:
                AddApplicationPopupWindow allApps = new AddApplicationPopupWindow(this);
                // The popup closes only when the app has a launch activity; otherwise it stays
                // open for another choice.
                allApps.setOnAppSelectedListener(appInfo -> {
                    if (launch(appInfo.getPackageName())) {
                        allApps.dismiss();
                    }
                });
                break;
            case R.id.entrySystemApps:
                new ApplicationPopupWindow(this, this).show();
                break;
            case R.id.entryAppList:
                new SystemApplicationPopupWindow(this).setAppSelectListener(appInfo -> launch(appInfo.getPackageName()));
                break;
            case R.id.entryTheme:
                showThemes();
                break;
            case R.id.entryClean:
                ToastUtil.showCleanToast(this);
                break;
            case R.id.entryFiles:
                openFiles("all");
                break;
            case R.id.entryApk:
                openFiles("apk");
                break;
            case R.id.entryImage:
                openFiles("image");
                break;
            case R.id.entryVideo:
                openFiles("video");
                break;
            case R.id.entryMusic:
                openFiles("music");
                break;
            case R.id.entryFilePanel:
                // Unlike the file entries, the panel opens as a dialog over the home, with the
                // same root and the type all.
                new FileDialog(this, storageRoot(), "all").show();
                break;
        }
    }

    /**
     * Starts the package's launch activity; false when it has none.
     */
    public boolean launch(String packageName) {
        // An empty or null name skips the package manager. An installed package without a launcher
        // activity also gives null and so false.
        Intent intent = TextUtils.isEmpty(packageName) ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * The mounted USB drive when there is one, else the shared storage.
     */
    public String storageRoot() {
        // An empty stored UsbPath means there is no drive. For example, "" gives the shared
        // storage path, while a stored drive path is returned as it is.
        String usbPath = PreferencesUtil.getString("UsbPath", "");
        return TextUtils.isEmpty(usbPath) ? Environment.getExternalStorageDirectory().getAbsolutePath() : usbPath;
    }

    public void openFiles(String type) {
        // FileActivity gets the root as "path" and the filter as "type"; here the filter is one of
        // all, apk, image, video or music.
        Intent intent = new Intent(this, FileActivity.class);
        intent.putExtra("path", storageRoot());
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void showThemes() {
        SelectThemeAdapter adapter = new SelectThemeAdapter();
        // Example: picking theme 2 stores false for child mode and stores appTheme 2; picking 3
        // stores true and leaves appTheme at its old value.
        adapter.setAppItemClickInterface(id -> {
            // Child mode has its own switch; the other themes store "appTheme" as the adapter
            // reads it back: theme 0 is stored as 1 and theme 1 as 0.
            PreferencesUtil.putBoolean("is_open_child_model", id == 3);
            if (id != 3) {
                PreferencesUtil.putInt("appTheme", id == 0 ? 1 : id == 1 ? 0 : id);
            }
            // The picker hides itself after any choice.
            themeRecyclerView.setVisibility(View.GONE);
        });
        // Ids 0 to 4 are the ones the click handler maps, and all five use the same picture.
        adapter.setList(Arrays.asList(new ThemeModel(0, "标准", R.mipmap.theme_bg), new ThemeModel(1, "影视", R.mipmap.theme_bg),
                new ThemeModel(2, "娱乐", R.mipmap.theme_bg), new ThemeModel(3, "儿童", R.mipmap.theme_bg),
                new ThemeModel(4, "酒店", R.mipmap.theme_bg)));
        // A fresh layout manager and adapter are set each time the picker opens, so the list
        // starts again from its first item.
        themeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        themeRecyclerView.setAdapter(adapter);
        themeRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that the bus no longer delivers to, or holds, the finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
