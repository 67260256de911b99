/*
 * Renders four app tiles whose cover images and install or launch targets come from the standard
 * model in the shared launch config, and reacts to focus and clicks on them. Construction inflates
 * the layout, binds the tiles and attaches listeners in that order; initData must be called
 * separately to load the images. A click reads the model again and hands that tile's item to
 * installOrLaunch. That method launches an installed app when its channel and version are
 * acceptable. Otherwise it downloads the APK to a temporary file with a progress dialog, renames
 * it and installs it.
 */
package com.aldaza.apphelper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dialog.DownLoadingAppDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.MovieItem;
import com.aldaza.apphelper.entity.StandardModel;
import com.aldaza.apphelper.ui.ApplicationMarketActivity;
import com.aldaza.apphelper.utils.AppChannelUtil;
import com.aldaza.apphelper.utils.AppUtils;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.utils.ToastUtil;
import com.aldaza.apphelper.utils.Utils;
import com.aldaza.apphelper.utils.ViewUtils;

import java.io.File;

public class StandardThemelView extends LinearLayout {
    /**
     * Kept from the constructor and used later to start activities and to own the download dialog.
     */
    private Context context;
    private LinearLayout view1_parent;
    private LinearLayout view2_parent;
    private LinearLayout view3_parent;
    private LinearLayout view4_parent;
    private ImageView   imageview1;
    private ImageView   imageview2;
    private ImageView   imageview3;
    private ImageView   imageview4;



    public StandardThemelView(Context context) {
        this(context, null);

    }

    public StandardThemelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so inflation, binding and listener setup happen once for each
     * instance, however it is created.
     */
    public StandardThemelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * Must run after the layout is inflated into this view, otherwise every findViewById returns
     * null and initListener fails on the null tiles.
     */
    private void initView() {
        view1_parent = findViewById(R.id.view1_parent);
        view2_parent = findViewById(R.id.view2_parent);
        view3_parent = findViewById(R.id.view3_parent);
        view4_parent = findViewById(R.id.view4_parent);


        imageview1 = findViewById(R.id.imageview1);
        imageview2 = findViewById(R.id.imageview2);
        imageview3 = findViewById(R.id.imageview3);
        imageview4 = findViewById(R.id.imageview4);

    }


    /**
     * Order matters: inflate into this, then bind the fields, then attach listeners that use those
     * fields.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_standard_theme, this);
        initView();
        initListener();
    }

    /**
     * Any tile whose item is null keeps its current image. If the model is null, no image is
     * loaded. Exceptions, including a missing launch config, are only printed.
     */
    public void initData() {
        try {
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                MovieItem app1 = standardModel.getApp1();
                MovieItem app2 = standardModel.getApp2();
                MovieItem app3 = standardModel.getApp3();
                MovieItem app4 = standardModel.getApp4();


                // One options object serves all four loads, with the corner radius read from the
                // sm_7 dimension.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
                if (app1 != null) {
                    Glide.with(BaseApplication.appContext).load(app1.getImgUrl()).apply(requestOptions).into(imageview1);
                }
                if (app2 != null) {
                    Glide.with(BaseApplication.appContext).load(app2.getImgUrl()).apply(requestOptions).into(imageview2);
                }
                if (app3 != null) {
                    Glide.with(BaseApplication.appContext).load(app3.getImgUrl()).apply(requestOptions).into(imageview3);
                }
                if (app4 != null) {
                    Glide.with(BaseApplication.appContext).load(app4.getImgUrl()).apply(requestOptions).into(imageview4);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Focus changes scale each tile frame through ViewUtils. Click handlers fetch the model at
     * click time rather than capturing it, so they act on whatever config is current when the tile
     * is pressed.
     */
    public void initListener() {
        view1_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.scaleOnFocusWithFrame(view1_parent,v,hasFocus);
            }
        });     view2_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.scaleOnFocusWithFrame(view2_parent,v,hasFocus);
            }        });
        view3_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.scaleOnFocusWithFrame(view3_parent,v,hasFocus);
            }        });
        view4_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.scaleOnFocusWithFrame(view4_parent,v,hasFocus);
            }        });

        view1_parent.setOnClickListener(v -> {
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                installOrLaunch(standardModel.getApp1());
            }

        });
        view2_parent.setOnClickListener(v -> {
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                installOrLaunch(standardModel.getApp2());
            }

        });  view3_parent.setOnClickListener(v -> {
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                installOrLaunch(standardModel.getApp3());
            }

        });  view4_parent.setOnClickListener(v -> {
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                installOrLaunch(standardModel.getApp4());
            }

        });

    }

    /**
     * Reused while it is still showing, so repeated clicks during a download do not stack dialogs.
     */
    private DownLoadingAppDialog downLoadingAppDialog;
    public void installOrLaunch(MovieItem movieItem){

        try {
            // One download URL is picked from the item's APK URL list by an index from
            // Utils.randomIndex over the list size. The same URL is used for both the cached-file
            // name and the download.
            String url = movieItem.getApkUrl().get(Utils.randomIndex(movieItem.getApkUrl().size()));
            if (AppUtils.isPackageInstalled(movieItem.getPackageName())) {

                String channel = AppChannelUtil.getChannel(BaseApplication.appContext, movieItem.getPackageName());
                // A non-empty channel ID that does not contain the installed app's channel counts
                // as a mismatch. The cached APK is deleted and the app is uninstalled. Control
                // then falls through to the network check and the download or install steps below.
                if (movieItem.getChannelID() != null && !movieItem.getChannelID().isEmpty()
                        && !movieItem.getChannelID().contains(channel)) {
                    String saveDirPath = FileUtils.marketDir;
                    File saveDir = new File(saveDirPath);
                    saveDir.mkdir();
                    // 文件名为最后一个斜杠后的字符串
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    // Example: ".../files/app-release.apk" keeps "app-release.apk", while
                    // ".../get?id=7" becomes "get?id=7.apk". A URL with no slash gives lastIndexOf
                    // -1, so the whole URL is used.
                    if (!fileName.contains(".apk")) {
                        fileName = fileName + ".apk";
                    }
                    // 文件名过长时用MD5值代替
                    if (fileName.length() >= 250) {
                        fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
                    }
                    // The directory string and the name are joined directly, with no separator
                    // added here.
                    File apkFile = new File(saveDirPath + fileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    com.blankj.utilcode.util.AppUtils.uninstallApp(movieItem.getPackageName());
                } else {
                    // The channel matches, so the choice rests on version: with no required
                    // version the installed app is launched at once.
                    int apkVersion =  AppUtils.getVersionCodeQuietly(context, movieItem.getPackageName());
                    if (TextUtils.isEmpty(movieItem.getVersion()) ){
                        ToastUtil.showCleanToast(BaseApplication.appContext);
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(movieItem.getPackageName()));
                        return;
                    }
                    // Example: a required version of 105 with 103 installed falls through to
                    // download. With 105 or higher installed, the app is launched. A non-numeric
                    // version throws and ends up in the catch below.
                    int version = Integer.parseInt(movieItem.getVersion());
                    LogUtils.i("apkVersion=====" + apkVersion + "=====version===" + version);
                    //已安装版本不低于要求的版本时直接打开
                    if (version <= apkVersion) {
                        ToastUtil.showCleanToast(BaseApplication.appContext);
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(movieItem.getPackageName()));
                        return;
                    }
                }
            }
            // Only reached when the app is missing, is on the wrong channel, or is older than
            // required. A cached APK would still need the network check to pass.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong("网络未连接，请检查");
                return;
            }
            String path =FileUtils.marketDir;
            File saveDir = new File(path);
            saveDir.mkdir();
            // 文件名为最后一个斜杠后的字符串
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (!fileName.contains(".apk")) {
                fileName = fileName + ".apk";
            }
            // 文件名过长时用MD5值代替
            if (fileName.length() >= 250) {
                fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
            }
            File apkFile = new File(path + fileName);
            // An APK already saved under this name is installed directly, and no download is made.
            if (apkFile.exists()) {
                //安装
                AppUtils.chmodAndInstallApk(BaseApplication.appContext, apkFile);
            } else {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(context, movieItem.getIconUrl());
                    downLoadingAppDialog.show();
                }
                String tempApkPath = "";
                // The temporary path is set only when HttpHelper reports no download running.
                // Example: "/dir/app.apk" gives "/dir/app.temp", since every ".apk" in the path is
                // replaced.
                if (!HttpHelper.isDownloading) {
                    tempApkPath = apkFile.getAbsolutePath().replace(".apk", ".temp");
                }
                com.blankj.utilcode.util.FileUtils.delete(tempApkPath);

                // Copied into a final local so the anonymous callback can read it.
                String finalTempApkPath = tempApkPath;
                HttpHelper.downloadFile(url, tempApkPath, new HttpHelper.HttpCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgressUpdate(int total, int current) {
                        downLoadingAppDialog.setData(total, current);
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // Posted to the view's thread so that the rename, the dialog close and the
                        // install start run there. The renamed path is also published to
                        // ApplicationMarketActivity.currentInstallPath.
                        view1_parent.post(() -> {
                            File newFile = FileUtils.renameFile(finalTempApkPath, apkFile.getAbsolutePath());
                            ApplicationMarketActivity.currentInstallPath = newFile.getAbsolutePath();
                            //继续安装
                            downLoadingAppDialog.closeDialog();
                            AppUtils.chmodAndInstallApk(BaseApplication.appContext, newFile);
                        });


                    }

                    @Override
                    public void onError(String error) {
                        // On failure only the dialog is closed. The temporary file is left in
                        // place until the next attempt deletes it.
                        view1_parent.post(() -> {
                                    downLoadingAppDialog.closeDialog();
                                }
                        );
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only tiles 1 and 2 receive the up-focus target. Tiles 3 and 4 keep their layout-defined
     * focus.
     */
    public void setNextFocusUpTarget(int id) {
        view1_parent.setNextFocusUpId(id);
        view2_parent.setNextFocusUpId(id);
    }
}
