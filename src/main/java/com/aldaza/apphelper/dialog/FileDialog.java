/*
 * Shows a full-height dialog on the right edge that browses one kind of file (apk, image, video,
 * music or all) with D-pad focus and the back, menu and grave keys. initViews snaps the given path
 * to a known storage root and calls loadFiles, which refills fileList and installs a new
 * three-column FileAdapter whose item clicks call back into the dialog. The menu or grave key
 * toggles select mode. Choices are kept on each row's select flag and in selectedApkFiles or
 * selectedPaths, and delete or install act on them before clearSelection reloads the root.
 * Clicking an apk opens a panel that keeps its path in selectedPath.
 */
package com.aldaza.apphelper.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.entity.File;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.GlideUtils;
import com.aldaza.apphelper.utils.ImageLoadUtils;
import com.aldaza.apphelper.utils.SystemCtrlUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {

    public RecyclerView fileRecyclerView;
    public Activity activity;
    public String rootPath;
    public TextView fileTypeTv, totalTv, allItemTv, installTv, deleteTv, selectNumTv, installBtnTv, deleteBtnTv, apkNameTv;
    public ScrollView scrollView;
    public RelativeLayout emptyLayout, menuLayout, bottomLayout, tipMenuLayout;
    /**
     * Rows shown in the grid. loadFiles clears and refills this same list object and hands it to
     * each new adapter, so flag changes made on these rows appear after notifyDataSetChanged.
     */
    public List<File> fileList = new ArrayList<>();
    public String fileType;
    public CommonAdapter<File> fileAdapter;
    /**
     * True while select mode is on. The adapter reads it to show select icons, and
     * processFileClick reads it to toggle selection instead of opening or navigating.
     */
    public boolean menuShown = false;
    /**
     * Selection used in apk mode, holding the row objects themselves; select-all also adds here in
     * every mode.
     */
    public List<File> selectedApkFiles = new ArrayList<>();
    /**
     * Selection used in the other modes, holding absolute paths; processFileClick removes entries
     * by matching the path string.
     */
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Makes the select-all button a toggle: when it is true, the next press calls clearSelection
     * instead.
     */
    public boolean allSelected = false;
    /**
     * True while the single-apk panel covers the grid; the back and menu branches of onKeyDown
     * check it first.
     */
    public boolean installPanelShown;
    public LinearLayout installLayout;
    /**
     * Path of the apk shown in the install panel, set by showInstallPanel and read by the panel's
     * install and delete buttons.
     */
    public String selectedPath;
    public ImageView installImg;

    /**
     * Only stores the arguments. Views are looked up later in onCreate through initViews, so
     * normalising rootPath and the first loadFiles happen when the dialog is first shown.
     */
    public FileDialog(Activity activity, String rootPath, String fileType) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
        this.rootPath = rootPath;
        this.fileType = fileType;

    }

    /**
     * A focused button gets the dark text colour and the clicked drawable, an unfocused one the
     * grey text and the plain drawable; onFocusChange calls it only for the three menu buttons.
     */
    public final void setButtonFocusStyle(TextView textView, boolean hasFocus) {
        if (hasFocus) {
            textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            textView.setBackgroundResource(R.drawable.dialog_file_click_btn);
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.color_A0A4A9));
            textView.setBackgroundResource(R.drawable.dialog_file_btn);
        }
    }


    /**
     * Reverses showInstallPanel: the count, tip menu and grid come back and the panel is hidden,
     * while selectedPath keeps the last apk's path.
     */
    public final void hideInstallPanel() {
        installPanelShown = false;
        totalTv.setVisibility(View.VISIBLE);
        tipMenuLayout.setVisibility(View.VISIBLE);
        fileRecyclerView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);
    }


    /**
     * On gaining focus the view grows from 1.0 to 1.1 over 300 ms with an overshoot, so it briefly
     * passes 1.1 before settling. On losing focus it shrinks from 1.1 back to 1.0 without
     * overshoot. Both axes are scaled through applyScaleUp and applyScaleDown.
     */
    public void animateFocusScale(View view, boolean hasFocus) {
        ValueAnimator valueAnimator;
        if (hasFocus) {
            valueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300L);
            valueAnimator.addUpdateListener(animator -> applyScaleUp(view, animator));
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.start();
            return;
        }
        valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300L);
        valueAnimator.addUpdateListener(animator -> applyScaleDown(view, animator));
        valueAnimator.start();
    }

    /**
     * The label reads selectedApkFiles in apk mode and selectedPaths otherwise, matching the list
     * processFileClick fills in each mode.
     */
    public final void updateSelectCount() {
        if (fileType.equals("apk")) {
            selectNumTv.setText("选中" + selectedApkFiles.size() + "个");
        } else {
            selectNumTv.setText("选中" + selectedPaths.size() + "个");
        }
    }

    /**
     * Resets the whole selection and returns to the root: flags are cleared on the current rows,
     * both lists are emptied, the label drops to zero, then loadFiles(rootPath) builds fresh rows.
     * Delete, install and leaving select mode all end here, so after any of them the grid shows
     * the root folder again.
     */
    public final void clearSelection() {
        for (File file : fileList) {
            file.setSelect(false);
        }
        selectedApkFiles.clear();
        selectedPaths.clear();
        updateSelectCount();
        // Emptied before the reload, in the same order initViews uses before the first load.
        FileUtils.matchedFiles.clear();
        loadFiles(rootPath);
        // Reset after the reload, so the next select-all press selects again instead of clearing.
        allSelected = false;
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.allItemTv:
                // Select-all skips items that are already selected, so nothing is added twice. It
                // also skips items flagged isVisibility (the back entry). Each chosen item goes
                // into both lists, whatever the mode.
                if (!allSelected) {
                    for (File file : fileList) {
                        if (!file.isSelect() && !file.isVisibility()) {
                            file.setSelect(true);
                            selectedApkFiles.add(file);
                            selectedPaths.add(file.getFilePath());
                        }
                    }
                    allSelected = true;
                } else {
                    clearSelection();
                }
                updateSelectCount();
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }

                break;
            // In apk mode the targets come from selectedApkFiles, in the other modes from
            // selectedPaths; each path is removed with its contents, whether file or folder.
            case R.id.deleteTv:
                if (fileType.equals("apk")) {
                    for (File file : selectedApkFiles) {
                        FileUtils.deleteRecursively(new java.io.File(file.getFilePath()));
                    }
                } else {
                    for (String path : selectedPaths) {
                        FileUtils.deleteRecursively(new java.io.File(path));
                    }
                }
                clearSelection();
                break;
            // Any file for which SystemCtrlUtil.isApkInstalled returns true is skipped; the others
            // are installed one at a time, and the selection is then reset.
            case R.id.installTv:
                if (selectedApkFiles.size() != 0) {
                    for (int i = 0; i < selectedApkFiles.size(); i++) {
                        java.io.File apkFile = new java.io.File(selectedApkFiles.get(i).getFilePath());
                        if (!SystemCtrlUtil.isApkInstalled(apkFile)) {
                            AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
                        }
                    }
                }
                clearSelection();
                break;
            // selectedPath was set by showInstallPanel when the panel opened.
            case R.id.installBtnTv:
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, new java.io.File(selectedPath));
                hideInstallPanel();
                break;
            // Deletes the panel's apk, closes the panel and reloads the root so the deleted file
            // drops out of the grid.
            case R.id.deleteBtnTv:
                FileUtils.deleteRecursively(new java.io.File(selectedPath));
                hideInstallPanel();
                clearSelection();
                break;
        }
    }

    /**
     * The window is pinned to the right edge, fills the screen height and takes its content's
     * width over a transparent background. The attributes are edited on the object from
     * getAttributes and written back with setAttributes. initViews has to follow setContentView,
     * since it finds its views in that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_file);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        //设置宽高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //设置对话框的动画
        window.setWindowAnimations(R.style.AnimationMenu);
        //设置宽高
        getWindow().setAttributes(layoutParams);
        initViews();
    }

    /**
     * Menu buttons swap style and scale; the two install panel buttons only scale.
     */
    @Override
    public void onFocusChange(View itemView, boolean hasFocus) {
        switch (itemView.getId()) {
            case R.id.allItemTv:
                setButtonFocusStyle(allItemTv, hasFocus);
                animateFocusScale(itemView, hasFocus);
                break;
            case R.id.installTv:
                setButtonFocusStyle(installTv, hasFocus);
                animateFocusScale(itemView, hasFocus);
                break;
            case R.id.deleteTv:
                setButtonFocusStyle(deleteTv, hasFocus);
                animateFocusScale(itemView, hasFocus);
                break;
            case R.id.installBtnTv:
            case R.id.deleteBtnTv:
                animateFocusScale(itemView, hasFocus);
                break;
        }
    }

    /**
     * Back closes the innermost layer first: the install panel, then select mode, then one folder
     * level, and dismisses when none of these applies. Menu and grave toggle select mode with the
     * same steps; menu is ignored while the install panel is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (installPanelShown) {
                hideInstallPanel();
                return true;
            }
            if (menuShown) {
                menuShown = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
                return true;
            }
            // An empty list has no back row to follow, so back closes the dialog.
            if (fileList.size() == 0) {
                dismiss();
                return true;
            }
            // In all mode the first row is the 返回 entry whenever the current folder is below
            // rootPath, and its path is the parent. Example: with rootPath /storage/emulated/0
            // inside /storage/emulated/0/DCIM/Camera, the first row points to
            // /storage/emulated/0/DCIM and back loads it. At rootPath the first row is a real
            // child, so the dialog is dismissed.
            String path = fileList.get(0).getFilePath();
            // The back row of a direct child of rootPath points at rootPath itself, so the root is
            // reloaded.
            if (path.equals(rootPath)) {
                loadFiles(path);
            } else {
                // Rows from the other modes are real files, so back there normally closes the
                // dialog.
                if (fileList.get(0).getFileName().equals("返回")) {
                    loadFiles(path);
                } else {
                    dismiss();
                }

            }
            // Every back branch consumes the key, so the default dialog back handling does not run
            // for it.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (installPanelShown) {
                return true;
            }
            if (fileList.size() == 0) {
                return true;
            }
            // Leaving select mode hides the menu and bottom bar and resets the selection through
            // clearSelection, which also reloads the root.
            if (menuShown) {
                menuShown = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
            } else {
                // Entering select mode hides the install button outside apk mode and rebinds the
                // grid so each row shows its select icon.
                menuShown = true;
                menuLayout.setVisibility(View.VISIBLE);
                if (!fileType.equals("apk")) {
                    installTv.setVisibility(View.GONE);
                }
                tipMenuLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_GRAVE) {
            // Grave toggles select mode with the same steps as menu.
            if (fileList.size() == 0) {
                return true;
            }
            if (menuShown) {
                menuShown = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
            } else {
                menuShown = true;
                menuLayout.setVisibility(View.VISIBLE);
                if (!fileType.equals("apk")) {
                    installTv.setVisibility(View.GONE);
                }
                tipMenuLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
        // Keys not returned above, including menu and grave after toggling, reach the default
        // dialog handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up every view, wires the five buttons to this dialog's focus and click handlers,
     * titles the dialog for the mode and loads the first folder.
     */
    public final void initViews() {
        fileTypeTv = findViewById(R.id.fileTypeTv);
        totalTv = findViewById(R.id.totalTv);
        emptyLayout = findViewById(R.id.emptyLayout);
        menuLayout = findViewById(R.id.menuLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        tipMenuLayout = findViewById(R.id.tipMenuLayout);
        allItemTv = findViewById(R.id.allItemTv);
        installTv = findViewById(R.id.installTv);
        deleteTv = findViewById(R.id.deleteTv);
        selectNumTv = findViewById(R.id.selectNubTv);
        installLayout = findViewById(R.id.installLayout);
        installBtnTv = findViewById(R.id.installBtnTv);
        deleteBtnTv = findViewById(R.id.deleteBtnTv);
        installImg = findViewById(R.id.installImg);
        apkNameTv = findViewById(R.id.apkNameTv);
        allItemTv.setOnFocusChangeListener(this);
        installTv.setOnFocusChangeListener(this);
        deleteTv.setOnFocusChangeListener(this);
        installBtnTv.setOnFocusChangeListener(this);
        deleteBtnTv.setOnFocusChangeListener(this);
        allItemTv.setOnClickListener(this);
        installTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        installBtnTv.setOnClickListener(this);
        deleteBtnTv.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollView);
        fileRecyclerView = findViewById(R.id.fileRecyclerView);
        // An unrecognised fileType leaves the title as the layout sets it; all mode also hides the
        // tip menu.
        if (fileType.equals("apk")) {
            fileTypeTv.setText("安装包");
        } else if (fileType.equals("image")) {
            fileTypeTv.setText("图片");
        } else if (fileType.equals("video")) {
            fileTypeTv.setText("视频");
        } else if (fileType.equals("music")) {
            fileTypeTv.setText("音乐");
        } else if (fileType.equals("all")) {
            fileTypeTv.setText("全部");
            tipMenuLayout.setVisibility(View.GONE);
        }
        FileUtils.matchedFiles.clear();
        // rootPath is cut down to the first known storage root it contains. The longer
        // /storage/external_storage/0 is tested before /storage/external_storage, since the
        // shorter one would also match it. Example: /storage/emulated/0/Download/apps becomes
        // /storage/emulated/0.
        if (rootPath.contains("/storage/external_storage/0")) {
            rootPath = "/storage/external_storage/0";
        } else if (rootPath.contains("/storage/external_storage")) {
            rootPath = "/storage/external_storage";
        } else if (rootPath.contains("/storage/emulated/0")) {
            rootPath = "/storage/emulated/0";
        } else if (rootPath.contains("/storage/sdcard")) {
            rootPath = "/storage/sdcard";
        } else if (rootPath.contains("/mnt/sdcard")) {
            rootPath = "/mnt/sdcard";
        } else if (rootPath.contains("/mnt/sda")) {
            rootPath = "/mnt/sda";
        } else if (rootPath.contains("/storage/udisk")) {
            rootPath = "/storage/udisk";
        } else if (!rootPath.equals("/storage/emulated") && !rootPath.equals("/storage/emulated/0")) {
            rootPath = "/storage";
        }
        loadFiles(rootPath);
    }

    /**
     * Swaps the grid for the single-apk panel, only when the row has a path. Focus moves to the
     * install button so a D-pad user lands on it first.
     */
    public final void showInstallPanel(File file) {
        if (file.getFilePath() != null) {
            installPanelShown = true;
            totalTv.setVisibility(View.GONE);
            tipMenuLayout.setVisibility(View.GONE);
            fileRecyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            installLayout.setVisibility(View.VISIBLE);
            installBtnTv.setClickable(true);
            installBtnTv.requestFocus();
            installBtnTv.setSelected(true);
            installBtnTv.setFocusableInTouchMode(true);
            selectedPath = file.getFilePath();
            // Icon and name are read from the apk file on disk; the name is the last path segment.
            installImg.setImageDrawable(FileUtils.getApkIconDrawable(BaseApplication.appContext, file.getFilePath()));
            apkNameTv.setText(new java.io.File(file.getFilePath()).getName());
        }
    }

    /**
     * Animation callback: copies the current animated value to both scales, and does nothing once
     * the owning activity is finishing.
     */
    public void applyScaleUp(View view, ValueAnimator valueAnimator) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX(((Float) valueAnimator.getAnimatedValue()));
        view.setScaleY(((Float) valueAnimator.getAnimatedValue()));
    }

    /**
     * Same work as applyScaleUp, attached to the shrink animation.
     */
    public void applyScaleDown(View view, ValueAnimator valueAnimator) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX(((Float) valueAnimator.getAnimatedValue()));
        view.setScaleY(((Float) valueAnimator.getAnimatedValue()));
    }

    /**
     * Rebuilds fileList for rootDir and installs a new adapter on a three-column grid. In all mode
     * it lists the folder's direct children, with a 返回 row first when rootDir is not rootPath; in
     * the other modes FileUtils.listFilesByType supplies the files. Rows are not sorted here and
     * keep the listing's order.
     */
    public final void loadFiles(String rootDir) {
        // An empty rootPath closes the dialog instead of loading anything.
        if (TextUtils.isEmpty(rootPath)) {
            dismiss();
            return;
        }
        Log.e("文件路径", rootPath);
        fileList.clear();
        if (fileType.equals("all")) {
            java.io.File root = new java.io.File(rootDir);
            // listFiles returns null when rootDir is not a readable directory; then only the back
            // row, if any, is shown.
            java.io.File[] listFiles = root.listFiles();
            if (!rootDir.equals(rootPath)) {
                // The parent is everything before the last slash. Example:
                // /storage/emulated/0/DCIM gives /storage/emulated/0.
                String parent = rootDir.substring(0, rootDir.lastIndexOf("/"));
                File mFile = new File();
                mFile.setFileName("返回");
                mFile.setFilePath(parent);
                mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(parent));
                // Flagged as a folder when rootDir is a directory, so clicking it goes through
                // loadFiles instead of opening a file.
                mFile.setFolder(root.isDirectory());
                // Select-all leaves it out: its path is the parent, which a delete would remove.
                mFile.setVisibility(true);
                fileList.add(mFile);
            }
            if (listFiles != null) {
                for (java.io.File file : listFiles) {
                    File mFile = new File();
                    mFile.setFileName(file.getName());
                    mFile.setFilePath(file.getAbsolutePath());
                    mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getAbsolutePath()));
                    mFile.setFolder(file.isDirectory());
                    fileList.add(mFile);
                }
                fileTypeTv.setText("全部");
            }
        } else {
            LogUtils.i("TAG=====444444");
            // Outside all mode no back row is added, so no row carries the isVisibility flag.
            List<java.io.File> files = FileUtils.listFilesByType(rootDir, fileType);
            for (java.io.File file : files) {
                File mFile = new File();
                mFile.setFileName(file.getName());
                mFile.setFilePath(file.getAbsolutePath());
                mFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getAbsolutePath()));
                mFile.setFolder(file.isDirectory());
                fileList.add(mFile);
            }
        }
        LogUtils.i("TAG=====11111");
        // With no rows the empty layout replaces the grid and tip menu, and the count reads zero.
        if (fileList.size() == 0) {
            totalTv.setText("(" + fileList.size() + "个)");
            tipMenuLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            fileRecyclerView.setVisibility(View.GONE);
        } else {
            totalTv.setText("(" + fileList.size() + "个)");
            tipMenuLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            fileRecyclerView.setVisibility(View.VISIBLE);
        }
        LogUtils.i("TAG=====22222==" + fileList.size());
        // Each load builds a new adapter bound to the same fileList object, replacing the previous
        // one.
        fileAdapter = new FileAdapter(activity, R.layout.file_item, fileList);
        fileRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Inner class so it can read menuShown and fileType and call loadFiles, showInstallPanel and
     * updateSelectCount on the dialog.
     */
    public class FileAdapter extends CommonAdapter<File> {
        // 构造函数:初始化上下文和文件列表
        public FileAdapter(Context context, int layoutId, List<File> datas) {
            super(context, layoutId, datas); // 调用父类构造函数
        }

        /**
         * convert方法实现文件项数据与视图的绑定
         * 1.绑定文件数据到视图
         * 2.根据当前模式或文件类型，动态加载图标
         * 3.处理选中状态的显示逻辑
         * 4.设置焦点状态的视觉效果
         */
        @Override
        public void convert(ViewHolder viewHolder, final File item, int position) {

            // 获取视图组件引用
            ImageView ivFile = viewHolder.getView(R.id.iv_file); // 文件类型图标
            TextView nameTv = viewHolder.getView(R.id.tv_name); // 文件名称文本视图
            TextView pathTv = viewHolder.getView(R.id.tv_path); // 文件路径文本视图
            ImageView selectIv = viewHolder.getView(R.id.iv_select); // 选中状态图标
            RelativeLayout imgLayout = viewHolder.getView(R.id.itemImgLayout); // 图标布局

            // 设置基础数据到视图
            nameTv.setText(item.getFileName()); // 设置文件名称

            /**
             * 根据当前模式配置图标和路径显示
             */
            if (fileType.equals("all")) {
                // A recycled view may still hold another file's icon, image load or background.
                Glide.with(mContext).clear(ivFile);
                ivFile.setImageDrawable(null);
                ivFile.setBackground(null);
                if (item.isFolder()) {
                    // 文件夹使用默认图标
                    ivFile.setBackgroundResource(R.mipmap.file_icon);
                } else {
                    // 根据文件类型使用对应图标
                    String type = FileUtils.getFileType(item.getFilePath());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("apk")) {
                            // APK文件显示应用图标
                            ivFile.setImageDrawable(FileUtils.getApkIconDrawable(BaseApplication.appContext, item.getFilePath()));
                        } else if (type.equals("image")) {
                            // 图片文件显示缩略图并加载图片
                            ivFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageLoadUtils.INSTANCE().loadImageView(ivFile, "file://" + item.getFilePath());

                        } else if (type.equals("video")) {
                            // 视频文件显示缩略图
                            ivFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideUtils.loadImageOriginal(mContext, ivFile, item.getFilePath());

                        } else if (type.equals("music")) {
                            // 音乐文件使用音乐图标
                            ivFile.setBackgroundResource(R.mipmap.music_ico);
                        } else if (type.equals("txt")) {
                            // txt文件使用txt图标
                            ivFile.setBackgroundResource(R.mipmap.tex_ico);
                        } else {
                            // 其他文件类型使用其他图标
                            ivFile.setBackgroundResource(R.mipmap.other_ico);
                        }
                    } else {
                        // 无法识别的文件类型使用其他图标
                        ivFile.setBackgroundResource(R.mipmap.other_ico);
                    }
                }
                // 设置缩略图显示模式
                ivFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 显示文件路径
                pathTv.setText(item.getFilePath());

            } else if (fileType.equals("apk")) {
                // APK模式：显示应用图标
                ivFile.setImageDrawable(FileUtils.getApkIconDrawable(BaseApplication.appContext, item.getFilePath()));

            } else if (fileType.equals("video")) {
                // 视频模式：显示视频缩略图
                ivFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideUtils.loadImageOriginal(mContext, ivFile, item.getFilePath());
            } else if (fileType.equals("image")) {
                // 图片模式：显示图片缩略图
                ivFile.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadUtils.INSTANCE().loadImageView(ivFile, "file://" + item.getFilePath());
            } else if (fileType.equals("music")) {
                // 音乐模式：使用音乐图标
                ivFile.setBackgroundResource(R.mipmap.music_ico);
            }

            /**
             * 处理选中状态的显示逻辑
             */
            if (menuShown) {
                // 操作菜单显示时的选中处理
                if (fileType.equals("apk")) {
                    // APK模式：支持选中状态管理
                    if (item.isVisibility()) {
                        // 不可见的Apk文件隐藏选中按钮
                        selectIv.setVisibility(View.GONE);
                    } else {
                        // 显示选中按钮并设置对应状态图标
                        selectIv.setVisibility(View.VISIBLE);
                        if (!item.isSelect()) {
                            // 未选中状态
                            selectIv.setBackgroundResource(R.mipmap.weixuan);
                        } else {
                            // 已选中状态
                            selectIv.setBackgroundResource(R.mipmap.yixuan);
                        }
                    }
                } else {
                    // 其他模式：显示选中按钮
                    selectIv.setVisibility(View.VISIBLE);
                    // Outside apk mode every row shows the select icon, the 返回 row in all mode
                    // included; processFileClick still refuses to select that row.
                    if (!item.isSelect()) {
                        selectIv.setBackgroundResource(R.mipmap.weixuan);
                    } else {
                        selectIv.setBackgroundResource(R.mipmap.yixuan);
                    }
                }
            } else {
                // 操作菜单未显示时隐藏选中按钮
                selectIv.setVisibility(View.GONE);
            }

            /**
             * 设置焦点状态变化监听器
             * 捕获焦点获得和失去事件
             */
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View itemView, boolean hasFocus) {
                    // A new listener is set on each bind, so a recycled row view styles the views
                    // of the item it currently shows.
                    applyFocusStyle(imgLayout, pathTv, nameTv, itemView, hasFocus);
                }
            });

            /**
             * 设置点击事件监听器
             */
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    // Captures this bind's row object and select icon, so a toggle updates the row
                    // that was clicked.
                    processFileClick(item, selectIv, itemView);
                }
            });
        }

        /**
         * 应用焦点状态的视觉样式
         * 1.设置背景样式变化
         * 2.配置文本滚动显示状态
         * 3.管理不同文件类型的特殊显示效果
         */
        public void applyFocusStyle(RelativeLayout imgLayout, TextView pathTv, TextView nameTv, View itemView, boolean hasFocus) {
            if (hasFocus) {
                // 获得焦点：高亮背景并启用文本滚动
                imgLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
                // 文件路径滚动显示
                pathTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Marquee text scrolls only on a single line and while the view is selected, so
                // both are set with it.
                pathTv.setSingleLine(true);
                pathTv.setSelected(true);
                pathTv.setFocusable(true);
                pathTv.setFocusableInTouchMode(true);

                // 全部模式下不启用名称滚动
                if (fileType.equals("all")) {
                    return;
                }

                // 其他模式下名称文本也启用滚动显示
                nameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameTv.setSingleLine(true);
                nameTv.setSelected(true);
                nameTv.setFocusable(true);
                nameTv.setFocusableInTouchMode(true);
            } else {

                // 失去焦点：恢复正常背景并停止滚动
                imgLayout.setBackgroundResource(R.drawable.item_file_bg);
                // The path keeps its marquee setting but, no longer selected, stops scrolling.
                pathTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                pathTv.setSelected(false);
                pathTv.setFocusable(false);
                pathTv.setFocusableInTouchMode(false);

                if (fileType.equals("all")) {
                    return;
                }
                nameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                nameTv.setSelected(false);
                nameTv.setFocusable(false);
                nameTv.setFocusableInTouchMode(false);
            }
        }

        /**
         * 处理文件项点击事件的核心逻辑
         */
        public void processFileClick(File file, ImageView ivSelect, View itemView) {
            // In menu mode a click toggles the item and moves it into or out of the mode's
            // selection list, without opening or navigating. The back entry (isVisibility) is
            // never selected: its path is the parent folder, which a delete would remove.
            if (menuShown) {
                if (file.isVisibility()) {
                    return;
                }
                // 操作菜单模式下：处理文件选中状态
                if (file.isSelect()) {
                    // 取消选中
                    file.setSelect(false);
                    ivSelect.setBackgroundResource(R.mipmap.weixuan);

                    // 从选中列表中移除
                    if (fileType.equals("apk")) {
                        // apk mode removes the row object itself; the other modes remove the first
                        // matching path string.
                        selectedApkFiles.remove(file);
                    } else {
                        selectedPaths.remove(file.getFilePath());
                    }
                } else {
                    // 选中文件
                    file.setSelect(true);
                    ivSelect.setBackgroundResource(R.mipmap.yixuan);

                    // 添加到选中列表
                    if (fileType.equals("apk")) {
                        selectedApkFiles.add(file);
                    } else {
                        selectedPaths.add(file.getFilePath());
                    }
                }

                // 更新选中数量显示
                updateSelectCount();

            } else if (file.isFolder()) {
                // 文件夹点击：清空选中状态并进入下级目录
                selectedPaths.clear();

                // 加载选中目录的文件列表
                loadFiles(file.getFilePath());

            } else {
                // 文件点击：根据文件类型打开或安装
                java.io.File mFile = new java.io.File(file.getFilePath());
                // The extension is the text after the last dot, lower-cased. Example: Game.APK
                // gives apk; a name with no dot gives the whole name, since lastIndexOf returns -1
                // and the substring starts at 0.
                String ext = mFile.getName().substring(mFile.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

                // An apk opens the install panel in any mode, and in apk mode every file does;
                // other files go to FileUtils.openFile.
                if (ext.equals("apk")) {
                    // APK文件：显示安装提示面板
                    showInstallPanel(file);
                } else {
                    // 其他文件类型
                    if (fileType.equals("apk")) {
                        // 安装包模式：显示安装面板
                        showInstallPanel(file);
                    } else {
                        // 其他模式：调用系统程序打开文件
                        FileUtils.openFile(file.getFilePath());
                    }
                }
            }
        }
    }
}
