/*
 * Shows files from a storage mount as a six-column grid. With type "all" it is a folder browser
 * with a leading "返回/" entry for going up; with other types it is a flat list from
 * FileUtils.listFilesByType. initView reads the "path" and "type" extras, reduces the path to a
 * mount root and calls loadFiles. loadFiles rebuilds list and the adapter. The flags isDelete and
 * isInstall put the screen into selection mode: convert reads them to show checkboxes, and
 * handleItemClick then toggles entries into applist (apk mode) or filePathList (other modes),
 * which the delete and install confirm buttons consume. FileUtils.matchedFiles is static and is
 * cleared before each typed reload.
 */
package com.aldaza.apphelper.ui.file;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.entity.File;
import com.aldaza.apphelper.utils.ActivityManager;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.ImageLoadUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends BaseActivity2 implements View.OnClickListener, View.OnFocusChangeListener {
    @BindView(R.id.iv_cancel)
    public ImageView ivCancel;
    @BindView(R.id.iv_all_select)
    public ImageView ivAllSelect;
    @BindView(R.id.iv_delete_ok)
    public ImageView ivDeleteOk;
    @BindView(R.id.iv_install_ok)
    public ImageView ivInstallOk;
    @BindView(R.id.iv_delete)
    public ImageView ivDelete;
    @BindView(R.id.iv_install)
    public ImageView ivInstall;
    @BindView(R.id.tv_type)
    public TextView tvType;
    @BindView(R.id.tv_type_num)
    public TextView tvTypeNum;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * The entries now shown; loadFiles clears and refills it. In "all" mode below the root, index
     * 0 is the "返回/" entry, which onKeyDown relies on.
     */
    public List<File> list = new ArrayList<>();
    /**
     * In apk mode, the chosen File entries. The iv_install case also fills it for a moment to
     * count apks that are not installed.
     */
    public List<File> applist = new ArrayList<>();
    /**
     * Absolute paths chosen in every mode except apk, "all" included.
     */
    public List<String> filePathList = new ArrayList<>();
    /**
     * path is the mount root from initView and the point where back navigation stops. type is
     * required: initView calls equals on it straight away.
     */
    public String path, type;
    @BindView(R.id.ll_delete)
    public LinearLayout llDelete;
    @BindView(R.id.ll_all_no)
    public LinearLayout llAllNo;
    /**
     * isDelete means selection mode of either kind (the iv_delete and iv_install cases both set
     * it). isInstall narrows it so that rows for installed packages lose their checkbox.
     */
    public boolean isInstall = false;
    public boolean isDelete = false;
    /**
     * Which way the next press of iv_all_select goes; only that case flips it.
     */
    public boolean isSelectAll = false;

    @Override
    public void configTabText(View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1.3f).setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (isFinishing()) { //判断当前Activity是否存活，如果销毁直接return
                        return;
                    }

                    // Both axes get the same value, so the view scales evenly about its pivot.
                    view.setScaleX((Float) valueAnimator.getAnimatedValue());
                    view.setScaleY((Float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setInterpolator(new OvershootInterpolator()); //设置动画特效，回弹
            valueAnimator.start();
        } else {
            // This animator sets no interpolator, so the shrink uses ValueAnimator's default
            // easing rather than the overshoot.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.3f, 1f).setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (isFinishing()) { //判断当前Activity是否存活，如果销毁直接return
                        return;
                    }

                    view.setScaleX((Float) valueAnimator.getAnimatedValue());
                    view.setScaleY((Float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Must run after ButterKnife.bind, because it changes bound views and then lists files.
     */
    public final void initView() {
        path = getIntent().getStringExtra("path");
        type = getIntent().getStringExtra("type");

        // "all" mode starts with no delete button, and handleItemClick keeps it hidden while
        // moving between folders.
        if (type.equals("all")) {
            ivDelete.setVisibility(View.GONE);
        } else {
            if (type.equals("apk"))
                ivInstall.setVisibility(View.VISIBLE);

            // Each typed reload clears this static cache first, here and also in the iv_delete_ok
            // case and onRestart.
            FileUtils.matchedFiles.clear();
        }
        // The tests are substring matches in this order, and the first match wins. For example,
        // "/storage/emulated/0/DCIM" becomes "/storage/emulated", so browsing begins at the mount
        // root even when a subfolder was passed. A path that matches none is kept as it is.
        if (path.contains("/storage/external_storage")) {
            path = "/storage/external_storage";
        } else if (path.contains("/storage/emulated")) {
            path = "/storage/emulated";
        } else if (path.contains("/storage/sdcard")) {
            path = "/storage/sdcard";
        } else if (path.contains("/mnt/sdcard")) {
            path = "/mnt/sdcard";
        } else if (path.contains("/mnt/sda")) {
            path = "/mnt/sda";
        } else if (path.contains("/storage/udisk")) {
            path = "/storage/udisk";
        }

        loadFiles(path);
    }

    /**
     * Time of the last back press that only logged. It starts at 0, so the first press can never
     * finish.
     */
    public long pressTime = 0;

    /**
     * Two presses within 3000 ms finish every activity. Example: a press at t=10000 with pressTime
     * 0 gives a gap of 10000, so it only logs and stores 10000; a press at 12000 gives a gap of
     * 2000 and finishes.
     */
    public final void backPress() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - pressTime > 3000) {
            LogUtils.a("再按一次退出");
            pressTime = currentTime;
        } else {
            ActivityManager.getInstance().finishAllActivities();
        }
    }

    /**
     * Depends on the views that ButterKnife.bind set, so onCreate calls it after initView.
     */
    public final void initListeners() {
        ivCancel.setOnClickListener(this);
        ivAllSelect.setOnClickListener(this);
        ivDeleteOk.setOnClickListener(this);
        ivInstallOk.setOnClickListener(this);
        ivInstall.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        ivCancel.setOnFocusChangeListener(this);
        ivAllSelect.setOnFocusChangeListener(this);
        ivDeleteOk.setOnFocusChangeListener(this);
        ivInstallOk.setOnFocusChangeListener(this);
        ivInstall.setOnFocusChangeListener(this);
        ivDelete.setOnFocusChangeListener(this);
    }

    /**
     * An empty mPath is treated as a back press. Otherwise list is refilled from mPath and a new
     * adapter is attached.
     */
    public final void loadFiles(String mPath) {
        if (TextUtils.isEmpty(mPath)) {
            backPress();
            return;
        }
        list.clear();
        if (type.equals("all")) {
            LogUtils.a("mPath = " + mPath);
            java.io.File file = new java.io.File(mPath);
            // listFiles returns null when mPath is not a readable directory; the null check below
            // handles that.
            java.io.File[] fileList = file.listFiles();
            // Every folder below the root gets a "返回/" entry first. A name from getName never
            // contains "/", so a real file can never look like this entry.
            if (!mPath.equals(path)) {
                // 获取上一个目录的路径
                String parentPath = mPath.substring(0, mPath.lastIndexOf("/"));
                File mFile = new File();
                mFile.setFileName("返回/");
                mFile.setFilePath(parentPath);
                mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(parentPath));
                // The flag comes from mPath, the folder being listed, so the entry is marked as a
                // folder and handleItemClick opens it like any other folder.
                mFile.setFolder(file.isDirectory());
                list.add(mFile);
            }
            // When listing fails, only the "返回/" entry is shown and the title is left as it was.
            if (fileList != null) {
                for (java.io.File f : fileList) {
                    File mFile = new File();
                    mFile.setFileName(f.getName());
                    mFile.setFilePath(f.getAbsolutePath());
                    mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getAbsolutePath()));
                    mFile.setFolder(f.isDirectory());
                    list.add(mFile);
                }
                tvType.setText("< 文件夹｜   ");
            }
        } else {
            // Typed modes have no "返回/" entry, so onKeyDown finishes the app from here.
            for (java.io.File f : FileUtils.listFilesByType(mPath, type)) {
                File mFile = new File();
                mFile.setFileName(f.getName());
                mFile.setFilePath(f.getAbsolutePath());
                mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.getAbsolutePath()));
                mFile.setFolder(f.isDirectory());
                //本地视频缩略图
                if (type.equals("video"))
                    mFile.setFileVideoThumbnail(FileUtils.getVideoFrame(f.getAbsolutePath()));
                else if (type.equals("apk"))
                    mFile.setFileVideoThumbnail(FileUtils.getApkIconBitmap(f.getAbsolutePath()));

                list.add(mFile);
            }
            if (type.equals("apk"))
                tvType.setText("< 安装包｜   ");
            else if (type.equals("image"))
                tvType.setText("< 图片｜   ");
            else if (type.equals("music"))
                tvType.setText("< 音乐｜   ");
            else if (type.equals("video"))
                tvType.setText("< 视频｜   ");
        }

        // The count includes the "返回/" entry. Example: a subfolder with 3 children shows "4个".
        tvTypeNum.setText(list.size() + "个");
        if (list.size() == 0) {
            ivDelete.setVisibility(View.GONE);
            ivInstall.setVisibility(View.GONE);
            llAllNo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            llAllNo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
        // The new adapter is given the same list object, so the in-place changes made by onClick
        // are drawn once notifyDataSetChanged is called.
        adapter = new FileItemAdapter(FileActivity.this, R.layout.item_file_u, list);
        GridLayoutManager layoutManager = new GridLayoutManager(FileActivity.this, 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stays null if initView's first loadFiles returned early on an empty path, which is why
     * onClick checks it.
     */
    public CommonAdapter<File> adapter;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves selection mode. It clears only the current mode's selection and every select
            // flag, and redraws so the checkboxes hide.
            case R.id.iv_cancel:
                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                if (type.equals("apk")) {
                    ivInstall.setVisibility(View.VISIBLE);
                    applist.clear();
                } else
                    filePathList.clear();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }

                isDelete = false;
                isInstall = false;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case R.id.iv_all_select://全选
                // Alternates between selecting all and selecting none. The select loops are
                // skipped when the selection list is already as long as list.
                if (!isSelectAll) {
                    //全部选中
                    if (type.equals("apk")) {
                        if (applist.size() != list.size()) {
                            for (File item : list) {
                                if (!item.isSelect()) {
                                    // The visibility flag is set by convert in install mode for
                                    // packages already installed. Those rows have no checkbox, so
                                    // select-all skips them.
                                    if (!item.isVisibility()) {
                                        item.setSelect(true);
                                        applist.add(item);
                                    }
                                }
                            }
                        }
                    } else {
                        // The isSelect test stops a path already chosen by a tap from being added
                        // twice.
                        if (filePathList.size() != list.size()) {
                            for (File item : list) {
                                if (!item.isSelect()) {
                                    item.setSelect(true);
                                    filePathList.add(item.getFilePath());
                                }
                            }
                        }
                    }
                    // Flips even when the size check skipped the loop.
                    isSelectAll = true;
                } else {
                    //全部不选中
                    if (type.equals("apk")) {
                        // Every item's select flag is cleared, then the list.
                        for (File item : list) {
                            if (item.isSelect()) {
                                item.setSelect(false);
                            }
                        }
                        applist.clear();
                    } else {
                        for (File item : list) {
                            if (item.isSelect()) {
                                item.setSelect(false);
                            }
                        }
                        filePathList.clear();
                    }
                    isSelectAll = false;
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            // Deletes each selected path (or apk, in apk mode) recursively, then clears the
            // FileUtils cache and reloads from the root path, not from the folder being viewed.
            // Reloading also rebuilds every item, so no select flag survives.
            case R.id.iv_delete_ok:
                isDelete = false;
                isInstall = false;
                // When nothing is selected, the buttons are only restored, but the reload below
                // still runs.
                if (filePathList.size() != 0 || applist.size() != 0) {
                    // In apk mode filePathList is normally empty and applist holds the choice; in
                    // other modes the reverse.
                    for (String filePath : filePathList) {
                        FileUtils.deleteRecursively(new java.io.File(filePath));
                    }
                    for (File app : applist) {
                        FileUtils.deleteRecursively(new java.io.File(app.getFilePath()));
                    }
                    applist.clear();
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.GONE);
                    if (type.equals("apk"))
                        ivInstall.setVisibility(View.VISIBLE);
                    else
                        ivInstall.setVisibility(View.GONE);
                }
                FileUtils.matchedFiles.clear();
                loadFiles(path);
                // Puts the toolbar back to its normal state whichever branch ran above.
                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                ivDeleteOk.setVisibility(View.GONE);
                ivInstallOk.setVisibility(View.GONE);
                break;
            // Hands each selected apk to FileUtils.openFile, then clears the selection and the item
            // flags and returns the buttons to their normal state.
            case R.id.iv_install_ok:
                isInstall = false;
                isDelete = false;
                if (applist.size() != 0) {
                    for (File info : applist) {
                        // Runs once for each chosen apk, in the order they were chosen.
                        FileUtils.openFile(info.getFilePath());
                    }
                    // A later delete would otherwise also remove the apks chosen here.
                    applist.clear();
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.GONE);
                    ivInstall.setVisibility(View.VISIBLE);
                }
                // Unlike delete, this does not reload, so the select flags must be cleared here by
                // hand.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                ivDeleteOk.setVisibility(View.GONE);
                ivInstallOk.setVisibility(View.GONE);
                ivInstall.setVisibility(View.VISIBLE);
                break;
            // Enters install selection mode. notifyDataSetChanged only queues a rebind, so the
            // rows see the flags as this case leaves them.
            case R.id.iv_install:
                isDelete = true;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // With no items, the install toolbar is shown even though nothing can be chosen.
                if (list.size() == 0) {
                    ivDelete.setVisibility(View.GONE);
                    llDelete.setVisibility(View.VISIBLE);
                    ivDeleteOk.setVisibility(View.GONE);
                    ivInstallOk.setVisibility(View.VISIBLE);
                    ivInstall.setVisibility(View.GONE);
                } else {
                    isInstall = true;
                    // applist is used here just to count apks that are not installed. The path of
                    // each file is what gets passed to isPackageInstalled.
                    applist.clear();
                    //检查当前apk是否已经安装
                    for (File app : list) {
                        if (!AppUtils.isPackageInstalled(app.getFilePath())) {
                            // 应用未安装
                            applist.add(app);
                        }
                    }
                    // Example: 5 apks with 2 not installed give a count of 2. The list is then
                    // cleared so the choice starts empty, and convert shows checkboxes on just
                    // those 2.
                    if (applist.size() == 0) {
                        // Nothing to choose: selection mode is left again.
                        isDelete = false;
                        isInstall = false;
                        Toast.makeText(FileActivity.this, "所有应用已安装", Toast.LENGTH_SHORT).show();
                    } else {
                        applist.clear();
                        ivDelete.setVisibility(View.GONE);
                        llDelete.setVisibility(View.VISIBLE);
                        ivDeleteOk.setVisibility(View.GONE);
                        ivInstallOk.setVisibility(View.VISIBLE);
                        ivInstall.setVisibility(View.GONE);
                    }
                }
                break;
            // Setting isInstall to false makes convert give every apk row a checkbox, installed or
            // not.
            case R.id.iv_delete:
                isDelete = true;
                isInstall = false;
                if (type.equals("apk"))
                    ivInstall.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                llDelete.setVisibility(View.VISIBLE);
                ivDeleteOk.setVisibility(View.VISIBLE);
                ivInstallOk.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ButterKnife.bind(this);
        initView();
        initListeners();
    }

    /**
     * Coming back from the apk screen, which may have deleted the apk, lists what is on disk now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only apk mode reloads; other modes keep the list they already have.
        if (type.equals("apk")) {
            FileUtils.matchedFiles.clear();
            loadFiles(path);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_f);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    // Only one confirm button shows in each mode, so only that one is reset.
                    if (type.equals("apk"))
                        ivInstallOk.setBackgroundResource(R.mipmap.install_ok_bg);
                    else
                        ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                    break;
                case R.id.iv_all_select:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_f);
                    if (type.equals("apk"))
                        ivInstallOk.setBackgroundResource(R.mipmap.install_ok_bg);
                    else
                        ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                    break;
                case R.id.iv_install_ok:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivInstallOk.setBackgroundResource(R.mipmap.install_ok_f);
                    break;
                case R.id.iv_delete_ok:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_f);
                    break;
                // iv_delete and iv_install are the two normal-mode buttons, and each resets the
                // other.
                case R.id.iv_delete:
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_bg);
                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_f);
                    break;
                case R.id.iv_install:
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_f);
                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_bg);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // An empty list has no entry to go back to, so every activity is finished.
                if (list.size() == 0) {
                    ActivityManager.getInstance().finishAllActivities();
                    return true;
                }
                String firstItem = list.get(0).getFilePath();
                if (TextUtils.isEmpty(firstItem)) {
                    backPress();
                    return true;
                }
                // The entry points at the root, so it is one level up from here.
                if (firstItem.equals(path)) {
                    loadFiles(firstItem);
                } else {
                    if (list.get(0).getFileName().equals("返回/"))
                        loadFiles(firstItem);
                    else
                        ActivityManager.getInstance().finishAllActivities();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 文件列表适配器
     */
    public class FileItemAdapter extends CommonAdapter<File> {


        /**
         * Keeps datas by reference; the activity's list is what gets passed.
         */
        public FileItemAdapter(Context context, int layoutId, List<File> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Called for each bound row. Rows are recycled, so icon, background and checkbox are set
         * on every branch that needs them. In "all" mode, where one row may show any kind of
         * file, the icon, image load and background are cleared first.
         */
        @Override
        public void convert(ViewHolder holder, File file, int i) {
            RelativeLayout rlItem = holder.getView(R.id.itemImgLayout);
            LinearLayout llFile = holder.getView(R.id.ll_file);
            ImageView image = holder.getView(R.id.iv_file);
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvPath = holder.getView(R.id.tv_path);
            ImageView ivSelect = holder.getView(R.id.iv_select);
            tvName.setText(file.getFileName());
            // In "all" mode the icon comes from FileUtils.getFileType on each bind.
            if (type.equals("all")) {
                // Cancels any Glide load still pending for this recycled view, so an image from an
                // earlier row cannot arrive after the new icon.
                Glide.with(mContext).clear(image);
                image.setImageDrawable(null);
                image.setBackground(null);
                // 设置文件图标
                if (file.isFolder()) {
                    image.setBackgroundResource(R.mipmap.file_icon);
                } else {
                    String fileKind = FileUtils.getFileType(file.getFilePath());
                    if (!TextUtils.isEmpty(fileKind)) {
                        if (fileKind.equals("apk")) {
                            image.setImageBitmap(FileUtils.getApkIconBitmap(file.getFilePath()));
                        } else if (fileKind.equals("image")) {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageLoadUtils.ImageLoadUtils.loadImageView(image, "file://" + file.getFilePath());
                        } else if (fileKind.equals("video")) {
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setImageBitmap(FileUtils.getVideoFrame(file.getFilePath()));
                        } else if (fileKind.equals("music")) {
                            image.setBackgroundResource(R.mipmap.music_ico);
                        } else if (fileKind.equals("txt")) {
                            image.setBackgroundResource(R.mipmap.tex_ico);
                        } else
                            image.setBackgroundResource(R.mipmap.other_ico);
                    } else
                        image.setBackgroundResource(R.mipmap.other_ico);
                }
                // Set after the branches, so every row in "all" mode uses center crop.
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only "all" mode fills in the path text.
                tvPath.setText(file.getFilePath());
            } else if (type.equals("apk")) {
                image.setImageBitmap(FileUtils.getApkIconBitmap(file.getFilePath()));
            } else if (type.equals("video")) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(FileUtils.getVideoFrame(file.getFilePath()));
            } else if (type.equals("image")) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadUtils.INSTANCE().loadImageView(image, "file://" + file.getFilePath());
            } else if (type.equals("music")) {
                image.setBackgroundResource(R.mipmap.music_ico);
            }

            // Three cases. Outside selection mode the checkbox is hidden. In apk install mode,
            // installed packages hide it and mark the File as visible. Otherwise it shows the
            // current select state.
            if (isDelete) {
                if (type.equals("apk")) {
                    if (isInstall) {
                        if (AppUtils.isPackageInstalled(file.getFilePath())) {
                            ivSelect.setVisibility(View.GONE);
                            // iv_all_select reads this flag to skip rows that have no checkbox.
                            file.setVisibility(true);
                        } else {
                            ivSelect.setVisibility(View.VISIBLE);
                            file.setVisibility(false);
                            if (!file.isSelect())
                                ivSelect.setBackgroundResource(R.mipmap.weixuan);
                            else
                                ivSelect.setBackgroundResource(R.mipmap.yixuan);
                        }
                    } else {
                        ivSelect.setVisibility(View.VISIBLE);
                        if (!file.isSelect())
                            ivSelect.setBackgroundResource(R.mipmap.weixuan);
                        else
                            ivSelect.setBackgroundResource(R.mipmap.yixuan);
                    }
                } else {
                    ivSelect.setVisibility(View.VISIBLE);
                    if (!file.isSelect())
                        ivSelect.setBackgroundResource(R.mipmap.weixuan);
                    else
                        ivSelect.setBackgroundResource(R.mipmap.yixuan);
                }
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            // Set again on every bind so the listeners capture this row's file and views, not a
            // recycled row's.
            holder.getConvertView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    applyFocusStyle(rlItem, tvPath, tvName, llFile, v, hasFocus);
                }
            });


            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleItemClick(file, ivSelect, view);
                }
            });

        }


        /**
         * Highlights the row and starts the path marquee, which needs setSelected(true). It also
         * resets the toolbar buttons to their unfocused images, because focus has left the
         * toolbar.
         */
        public void applyFocusStyle(RelativeLayout rlItem, TextView tvPath, TextView tvName, LinearLayout llFile, View view, boolean hasFocus) {
            if (hasFocus) {
                rlItem.setBackgroundResource(R.drawable.item_menu_true);
                tvPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvPath.setSingleLine(true);
                tvPath.setSelected(true);
                tvPath.setFocusable(true);
                tvPath.setFocusableInTouchMode(true);
                if (llDelete.getVisibility() == View.VISIBLE) {
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                } else {
                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_bg);
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_bg);
                }
                // The name marquee only runs outside "all" mode.
                if (!type.equals("all")) {
                    tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvName.setSingleLine(true);
                    tvName.setSelected(true);
                    tvName.setFocusable(true);
                    tvName.setFocusableInTouchMode(true);
                }
            } else {
                rlItem.setBackgroundResource(R.drawable.item_file_bg);
                tvPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvPath.setSelected(false);
                tvPath.setFocusable(false);
                tvPath.setFocusableInTouchMode(false);
                llFile.setBackground(null);
                if (!type.equals("all")) {
                    tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvName.setSelected(false);
                    tvName.setFocusable(false);
                    tvName.setFocusableInTouchMode(false);
                }
            }
            // Adds the scale animation from configTabText on top of the style changes.
            configTabText(view, hasFocus);
        }

        /**
         * In selection mode a tap toggles the row's choice. Otherwise it opens the folder or the
         * file.
         */
        public void handleItemClick(File file, ImageView ivSelect, View view) {
            if (isDelete) {
                if (file.isSelect()) {
                    file.setSelect(false);
                    ivSelect.setBackgroundResource(R.mipmap.weixuan);
                    if (type.equals("apk")) {
                        // Removes the same File object that was added, since the adapter hands
                        // convert the entries of list.
                        applist.remove(file);
                    } else
                        filePathList.remove(file.getFilePath());
                } else {
                    file.setSelect(true);
                    ivSelect.setBackgroundResource(R.mipmap.yixuan);
                    if (type.equals("apk")) {
                        applist.add(file);

                    } else
                        filePathList.add(file.getFilePath());
                }
            } else {
                // 判断当前项目是否为文件夹
                if (file.isFolder()) {
                    filePathList.clear();
                    if (type.equals("all"))
                        ivDelete.setVisibility(View.GONE);
                    else
                        ivDelete.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.GONE);
                    if (type.equals("apk"))
                        ivInstall.setVisibility(View.VISIBLE);

                    loadFiles(file.getFilePath());
                } else {
                    // 如果不是文件夹，则打开文件
                    if (type.equals("apk")) {
                        // The installed flag is worked out before ApkOperationActivity starts. On
                        // return, onRestart reloads the list in case the apk changed on disk.
                        boolean installed = AppUtils.isPackageInstalled(file.getFilePath());
                        Intent intent = new Intent(FileActivity.this, ApkOperationActivity.class);
                        intent.putExtra("path", file.getFilePath());
                        intent.putExtra("isInstall", installed);
                        startActivity(intent);
                    } else
                        FileUtils.openFile(file.getFilePath());
                }
            }
        }
    }
}
