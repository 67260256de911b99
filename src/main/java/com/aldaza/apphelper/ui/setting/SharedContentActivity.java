/*
 * Turns the share's JSON item list into a clickable list and downloads the app the user picks.
 * onCreate parses the "shared" extra with Gson, binds each row's name and url and, after the first
 * layout, focuses the row at "initialFocusPosition". download builds a file name under
 * FileUtils.marketDir, shows a progress dialog, feeds HttpHelper's progress into it and installs
 * the file on success.
 */
package com.aldaza.apphelper.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.DownLoadingAppDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.SharedBean;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps of a share (extras "userName", "shared" as a JSON list of name/url items and
 * "initialFocusPosition"). A click downloads the app into the market folder and installs it;
 * leaving asks the share screen to clear its code.
 */
public class SharedContentActivity extends BaseActivity2 {
    private DownLoadingAppDialog downLoadingAppDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_content);
        ((TextView) findViewById(R.id.titleTv)).setText(getIntent().getStringExtra("userName"));
        // A missing "shared" extra makes Gson return null, which becomes an empty list below.
        List<SharedBean.DataBean.ListBean> items = new Gson().fromJson(getIntent().getStringExtra("shared"),
                new TypeToken<List<SharedBean.DataBean.ListBean>>() {
                }.getType());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CommonAdapter<SharedBean.DataBean.ListBean>(this, R.layout.item_shared_content,
                items == null ? new ArrayList<>() : items) {
            @Override
            protected void convert(ViewHolder holder, SharedBean.DataBean.ListBean item, int position) {
                ((TextView) holder.getView(R.id.nameTv)).setText(item.getName());
                ((TextView) holder.getView(R.id.urlTv)).setText(item.getUrl());
                holder.itemView.setOnClickListener(v -> download(item));
            }
        });
        int initialFocusPosition = getIntent().getIntExtra("initialFocusPosition", 0);
        // Posted so that it runs after the first layout, since no view holder exists before then.
        // An out-of-range position finds no holder, and nothing is focused.
        recyclerView.post(() -> {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(initialFocusPosition);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        });
    }

    public void download(SharedBean.DataBean.ListBean item) {
        String url = item.getUrl();
        // The name is the url's last path segment. For example, .../files/player becomes
        // player.apk, while a segment that already contains .apk is kept as it is, query text
        // included.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (!fileName.contains(".apk")) {
            fileName += ".apk";
        }
        // Names of 250 characters or more become the 32-character MD5 hex of the name plus .apk,
        // which keeps them within common file-name length limits.
        if (fileName.length() >= 250) {
            fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
        }
        // mkdir creates only the last folder level. marketDir is joined to the name directly, so
        // it must end with a separator.
        new File(FileUtils.marketDir).mkdir();
        File apkFile = new File(FileUtils.marketDir + fileName);
        downLoadingAppDialog = new DownLoadingAppDialog(this, item.getName(), item.getName());
        downLoadingAppDialog.show();
        downLoadingAppDialog.setPreparing();
        // The dialog's view is used to post results back to the main thread; onSuccess and onError
        // switch threads through it.
        View anchor = downLoadingAppDialog.getView();
        HttpHelper.downloadFile(url, apkFile.getAbsolutePath(), new HttpHelper.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgressUpdate(int total, int current) {
                downLoadingAppDialog.setData(total, current);
            }

            @Override
            public void onSuccess(String path) {
                anchor.post(() -> {
                    downLoadingAppDialog.closeDialog();
                    AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
                });
            }

            @Override
            public void onError(String error) {
                anchor.post(() -> {
                    downLoadingAppDialog.closeDialog();
                    ToastUtils.showLong("下载失败");
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post("clear_share_code");
        super.onDestroy();
    }
}
