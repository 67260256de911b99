/*
 * Shows one apk file and offers actions on it. The caller decides through "isInstall" whether the
 * button opens or installs; the file is not checked again here. Opening reads the package name
 * from the archive and starts its launch activity, and installing goes through
 * AppUtils.chmodAndInstallApk. Deleting removes the file and closes the screen.
 */
package com.aldaza.apphelper.ui.file;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;

import java.io.File;

/**
 * One apk file (extras "path" and "isInstall"): shows its icon and name, installs it, or opens its
 * app when that is installed, and deletes it.
 */
public class ApkOperationActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_operation);
        String path = getIntent().getStringExtra("path");
        boolean isInstall = getIntent().getBooleanExtra("isInstall", false);
        // The "path" extra is required: without it, new File(null) throws.
        File apkFile = new File(path);
        ((ImageView) findViewById(R.id.apkIconImg)).setImageDrawable(FileUtils.getApkIconDrawable(this, path));
        ((TextView) findViewById(R.id.apkNameTv)).setText(apkFile.getName());
        TextView installTv = findViewById(R.id.installTv);
        installTv.setText(isInstall ? "打开" : "安装");
        installTv.setOnClickListener(v -> {
            if (isInstall) {
                PackageInfo info = getPackageManager().getPackageArchiveInfo(path, 0);
                // An unreadable archive, or a package with no launcher activity, leaves the click
                // doing nothing.
                Intent intent = info == null ? null : getPackageManager().getLaunchIntentForPackage(info.packageName);
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
            }
        });
        findViewById(R.id.deleteTv).setOnClickListener(v -> {
            FileUtils.deleteRecursively(apkFile);
            finish();
        });
        // Focus starts on the install or open button so that key navigation begins there.
        installTv.requestFocus();
    }
}
