/*
 * Lets a user type a four-character share code on an on-screen keyboard, looks it up in the
 * customer's configured cloud storage on a worker thread, and opens SharedContentActivity with the
 * resulting list serialized as JSON. onCreate wires the views and listeners, starts a storage
 * prefetch, a network-dependent data load and core services, then shows a one-time user agreement
 * dialog whose answer is stored through SPUtils. The keyboard, delete, clear and case-toggle
 * listeners all rewrite the shared shareCode string and push it into the split input, which
 * reports completion back into submitShareCode. EventBus messages on the main thread clear the
 * code or rerun the blacklist check. Eight quick menu-key presses delete cached download files in
 * the background.
 */
package com.aldaza.apphelper.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseActivity2;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.customer.CustomerConfig;
import com.aldaza.apphelper.customer.CustomerConfigManager;
import com.aldaza.apphelper.dialog.LoadingDialog;
import com.aldaza.apphelper.download.HttpHelper;
import com.aldaza.apphelper.entity.SharedBean;
import com.aldaza.apphelper.entity.UserConfigModel;
import com.aldaza.apphelper.share.CloudStorageShareResolver;
import com.aldaza.apphelper.ui.ServiceStartupHelper;
import com.aldaza.apphelper.utils.FileUtils;
import com.aldaza.apphelper.view.OnInputListener;
import com.aldaza.apphelper.view.SearchKeyboard;
import com.aldaza.apphelper.view.SplitEditTextView;
import com.aldaza.apphelper.view.SquareEditText;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharedActivity extends BaseActivity2 {

    /**
     * Maximum number of characters the on-screen keyboard appends to shareCode; further key
     * presses are ignored once four are held.
     */
    private static final int SHARE_CODE_LENGTH = 4;
    /**
     * Menu presses more than 2000 ms apart restart the count, eight presses in a row trigger a
     * cleanup, and after a trigger further presses are swallowed for 3000 ms.
     */
    private static final long MENU_CLEAR_APK_CACHE_INTERVAL_MS = 2000L;
    private static final long MENU_CLEAR_APK_CACHE_COOLDOWN_MS = 3000L;
    private static final int MENU_CLEAR_APK_CACHE_PRESS_COUNT = 8;
    /**
     * SharedPreferences flag for the agreement; with a different key string the stored answer is
     * no longer read, so the default false shows the dialog again.
     */
    private static final String USER_AGREEMENT_ACCEPTED_KEY = "share_helper_user_agreement_accepted_v2";
    public SplitEditTextView shareCodeInput;
    public SearchKeyboard keyboard;
    public SquareEditText codeBox1;
    public SquareEditText codeBox2;
    public SquareEditText codeBox3;
    public SquareEditText codeBox4;
    /**
     * Current typed code; every listener edits this string first and then copies it into
     * shareCodeInput.
     */
    public String shareCode = "";
    public static String key = "";
    public static String HexStr = "";
    /**
     * Time of the last back press that showed the exit hint; a second press within 3 seconds
     * finishes the activity.
     */
    public long lastBackPressAt = 0L;
    private LoadingDialog loadingDialog;
    private AlertDialog userAgreementDialog;
    /**
     * Main-thread handler used only for the delayed loading dialog; its whole queue is cleared on
     * each new request, in finishLoading and in onDestroy.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented for each submitted code, so delayed dialog posts and finishLoading calls that
     * belong to an older lookup do nothing.
     */
    private int loadingRequestId = 0;
    /**
     * Set just before SharedContentActivity is started, so the code is wiped when the user comes
     * back to this screen.
     */
    private boolean clearCodeOnResume = false;
    private TextView caseToggleTv;
    private int menuClearApkCachePressCount = 0;
    private long lastMenuClearApkCachePressAt = 0L;
    private long lastMenuClearApkCacheTriggeredAt = 0L;
    /**
     * Prevents a second cleanup thread while one is still deleting files; it is reset on the UI
     * thread when the worker reports back.
     */
    private boolean menuClearApkCacheRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shared);
        // Registered before any event can arrive and unregistered in onDestroy, so EventBus does
        // not keep delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        bindViews();
        bindListeners();
        key = "YOUR_KEY_HERE";
        HexStr = "0123456789abcdef";
        // The prefetch runs on its own thread and returns at once; loopCheckNetworkAndServer
        // either starts HttpHelper's async load or, without a connection, runs the blacklist check
        // immediately.
        prefetchCustomerCloudStorage();
        loopCheckNetworkAndServer();
        startService();
        showUserAgreementIfNeeded();
    }

    /**
     * 清理下载目录中的 .apk 和 .temp 文件，返回删除的文件数。
     */
    private int clearOnlyDownloadedApkCache() {
        // Only regular files directly inside FileUtils.marketDir are examined, and subdirectories
        // are not entered. Names are matched case-insensitively, so A.APK is removed too, and a
        // file that fails to delete is simply not counted.
        int deletedCount = 0;
        File marketDirFile = new File(FileUtils.marketDir);
        File[] files = marketDirFile.listFiles();
        // listFiles returns null when the directory is missing or unreadable; that case is
        // reported as zero deletions.
        if (files == null || files.length == 0) {
            return deletedCount;
        }
        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            String name = file.getName() == null ? "" : file.getName().toLowerCase(Locale.ROOT);
            if (!name.endsWith(".apk") && !name.endsWith(".temp")) {
                continue;
            }
            if (file.delete()) deletedCount++;
        }
        return deletedCount;
    }

    /**
     * 连续按菜单键达到指定次数后，在后台清理 APK 缓存。
     */
    private boolean handleMenuClearApkCache() {
        // Returning false while the agreement dialog is up leaves the menu key unhandled; every
        // other path returns true to consume it.
        if (userAgreementDialog != null && userAgreementDialog.isShowing()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // While a cleanup is running, or within 3000 ms of the last trigger, presses are consumed
        // without being counted.
        if (menuClearApkCacheRunning || now - lastMenuClearApkCacheTriggeredAt < MENU_CLEAR_APK_CACHE_COOLDOWN_MS) {
            return true;
        }
        // Example: presses at 0, 1500 and 3600 ms give counts 1 and 2, then the 2100 ms gap
        // exceeds 2000, so the third press restarts the count at 1.
        if (now - lastMenuClearApkCachePressAt > MENU_CLEAR_APK_CACHE_INTERVAL_MS) {
            menuClearApkCachePressCount = 0;
        }
        lastMenuClearApkCachePressAt = now;
        menuClearApkCachePressCount++;
        if (menuClearApkCachePressCount < MENU_CLEAR_APK_CACHE_PRESS_COUNT) {
            return true;
        }
        // The counter is cleared before the work starts, so the next series after the cooldown
        // begins from zero.
        resetMenuClearApkCachePressCount();
        lastMenuClearApkCacheTriggeredAt = now;
        menuClearApkCacheRunning = true;
        // Deletion happens off the UI thread, while the running flag and the toast are handled
        // back on the UI thread, where the flag was also set.
        new Thread(() -> {
            int deletedCount = clearOnlyDownloadedApkCache();
            runOnUiThread(() -> {
                menuClearApkCacheRunning = false;
                ToastUtils.showLong(deletedCount > 0 ? "已清理APK缓存：" + deletedCount + "个文件" : "没有可清理的APK缓存");
            });
        }, "ShareApkCacheCleaner").start();
        return true;
    }

    private void resetMenuClearApkCachePressCount() {
        menuClearApkCachePressCount = 0;
        lastMenuClearApkCachePressAt = 0L;
    }

    /**
     * Runs once per call, with no loop: a connected device starts HttpHelper's async load,
     * otherwise the installed-app blacklist check runs right away.
     */
    private void loopCheckNetworkAndServer() {
        if (NetworkUtils.isConnected()) {
            HttpHelper.loadAsyncData();
        } else {
            initData();
        }
    }

    private void showUserAgreementIfNeeded() {
        if (SPUtils.getInstance().getBoolean(USER_AGREEMENT_ACCEPTED_KEY, false) || isFinishing()) {
            return;
        }
        // Posting to the decor view defers the dialog until the window's queue handles it after
        // onCreate; with no decor view the dialog is shown directly.
        View decorView = getWindow() == null ? null : getWindow().getDecorView();
        if (decorView != null) {
            decorView.post(this::showUserAgreementDialog);
        } else {
            showUserAgreementDialog();
        }
    }

    private void showUserAgreementDialog() {
        // Checked again because a posted call can run later, for example after the activity has
        // begun finishing.
        if (SPUtils.getInstance().getBoolean(USER_AGREEMENT_ACCEPTED_KEY, false) || isFinishing()) {
            return;
        }
        // Keeps a repeated call from stacking a second agreement dialog on top of the first.
        if (userAgreementDialog != null && userAgreementDialog.isShowing()) {
            return;
        }
        userAgreementDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("用户协议与免责声明")
                .setMessage(userAgreementText())
                .setNegativeButton("不同意", (dialog, which) -> {
                    // Declining stores false explicitly and closes the task, so the dialog appears
                    // again on the next launch.
                    SPUtils.getInstance().put(USER_AGREEMENT_ACCEPTED_KEY, false);
                    exitApplication();
                })
                .setPositiveButton("同意", (dialog, which) -> {
                    SPUtils.getInstance().put(USER_AGREEMENT_ACCEPTED_KEY, true);
                    dialog.dismiss();
                })
                .create();
        // Back, outside touches and cancel cannot close the dialog, and the key listener returns
        // true for back to swallow it, so only the two buttons close it.
        userAgreementDialog.setCancelable(false);
        userAgreementDialog.setCanceledOnTouchOutside(false);
        userAgreementDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Focus is moved to the agree button once the dialog is shown, so key navigation starts
        // there.
        userAgreementDialog.setOnShowListener(dialog -> {
            Button positiveButton = userAgreementDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.requestFocus();
        });
        userAgreementDialog.show();
    }

    private void exitApplication() {
        dismissLoadingDialog();
        if (userAgreementDialog != null && userAgreementDialog.isShowing()) {
            userAgreementDialog.dismiss();
        }
        // finishAffinity closes this activity and the ones below it in the same task on API 16 and
        // later; older versions only finish this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    private String userAgreementText() {
        return "请在使用本工具前认真阅读并确认以下内容：\n\n"
                + "1. 本工具仅供学习、研究、测试和内部技术验证使用，不得传播、销售、出租、转让、上架应用市场，或用于任何商业用途。\n\n"
                + "2. 禁止利用本工具从事任何违法违规行为，包括但不限于跨境违规活动、数据泄露、危害国家安全和社会公共利益、传播色情赌博内容、侵犯他人知识产权或其他合法权益等行为。\n\n"
                + "3. 本工具只是网盘客户端，不提供存储、审核、上传或发布能力；网盘里的应用来源、权属、合规和安全责任由网盘所有者以及配置/打包本工具的操作者自行承担。\n\n"
                + "4. 本工具仅作为学习、研究、测试和内部技术验证用途提供；因使用或无法使用本工具产生的任何风险、损失、纠纷或其他后果，由使用者自行承担，本工具不承担相关责任。\n\n"
                + "5. 因上传、配置、分发、安装或使用网盘里面的应用产生的任何风险、纠纷、损失或法律责任，由对应行为人自行承担，与本工具无关。若不同意以上内容，请点击“不同意”退出应用。";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events are consumed here before onKeyDown, so they never reset the press
        // counter there; held-key repeats and key-up events are consumed without counting.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() > 0) {
                    return true;
                }
                return handleMenuClearApkCache();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key press breaks a menu-press series, so the counter starts over.
        resetMenuClearApkCachePressCount();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void handleBackPress() {
        long now = System.currentTimeMillis();
        // Example: presses at 0 and 2500 ms finish the activity on the second; at 0 and 3500 ms
        // the second press only shows the hint again and restarts the window.
        if (now - lastBackPressAt > 3 * 1000) {
            ToastUtils.showLong("再按一次退出");
            lastBackPressAt = now;
        } else {
            finish();
        }
    }

    public void bindViews() {
        shareCodeInput = findViewById(R.id.splitEdit);
        shareCodeInput.setContentTextSize(getResources().getDimension(R.dimen.sm_51));
        keyboard = findViewById(R.id.keyBoardRoot);
        codeBox1 = findViewById(R.id.editText1);
        codeBox2 = findViewById(R.id.editText2);
        codeBox3 = findViewById(R.id.editText3);
        codeBox4 = findViewById(R.id.editText4);
        // Links each box to the following one; the fourth box has no successor.
        codeBox1.setNextEditText(codeBox2);
        codeBox2.setNextEditText(codeBox3);
        codeBox3.setNextEditText(codeBox4);
        findViewById(R.id.deleteTv).setOnClickListener(new DeleteKeyListener());
        findViewById(R.id.cleanKeyTv).setOnClickListener(new ClearKeyListener());
        caseToggleTv = findViewById(R.id.caseToggleTv);
        caseToggleTv.setOnClickListener(new CaseToggleListener());
        // Starts in lowercase without touching any text, which also sets the toggle label to offer
        // uppercase.
        setKeyboardUppercase(false, false);
    }

    private void clearShareCode() {
        shareCode = "";
        if (shareCodeInput != null) {
            shareCodeInput.setText("");
        }
    }

    /**
     * The toggle label shows the case a tap would switch to; with updateText the existing code is
     * recased too, for example ab12 becomes AB12.
     */
    private void setKeyboardUppercase(boolean uppercase, boolean updateText) {
        if (keyboard != null) {
            keyboard.setUppercase(uppercase);
        }
        if (caseToggleTv != null) {
            caseToggleTv.setText(uppercase ? "小写" : "大写");
        }
        if (updateText && !TextUtils.isEmpty(shareCode)) {
            shareCode = uppercase ? shareCode.toUpperCase(Locale.ROOT) : shareCode.toLowerCase(Locale.ROOT);
            if (shareCodeInput != null) {
                shareCodeInput.setText(shareCode);
            }
        }
    }

    public final void bindListeners() {
        keyboard.setOnSearchKeyListener(new KeyboardKeyListener());
        shareCodeInput.setOnInputListener(new ShareCodeInputListener());
    }

    /**
     * Static entry point that forwards the JSON to the given activity instance.
     */
    public static void handleSharedJson(SharedActivity activity, String json) {
        activity.openSharedContentFromJson(json);
    }

    public final void submitShareCode(String code) {
        // Codes are trimmed and lowercased before lookup, so AB12 is looked up as ab12; null or
        // blank input only shows a toast.
        String normalizedCode = code == null ? "" : code.trim().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(normalizedCode)) {
            ToastUtils.showLong("请输入分享码");
            return;
        }
        CustomerConfig config = CustomerConfigManager.load(this);
        if (config == null || !config.isCloudStorageEnabled()) {
            ToastUtils.showLong("客户网盘配置异常");
            return;
        }
        // Each submission takes a new id, and the loading dialog appears only if this lookup has
        // not finished within 1000 ms.
        int requestId = ++loadingRequestId;
        scheduleLoadingDialog(requestId);
        new Thread(() -> {
            try {
                // The blocking lookup runs on this worker thread; any exception it throws lands in
                // the catch below and is shown as a parse failure.
                List<?> items = CloudStorageShareResolver.listByCode(config.cloudStorage, normalizedCode, 8000);
                runOnUiThread(() -> {
                    finishLoading(requestId);
                    // The user may have left the screen while the lookup ran.
                    if (isFinishing()) {
                        return;
                    }
                    // A null or empty result list is treated as a wrong code.
                    if (items == null || items.isEmpty()) {
                        ToastUtils.showLong("分享码错误");
                        return;
                    }
                    Intent intent = new Intent(this, SharedContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userName", normalizedCode + "分享码的应用");
                    // Results travel in the extras as JSON, with a title built from the code, for
                    // example ab12分享码的应用.
                    bundle.putString("shared", GsonUtils.toJson(items));
                    bundle.putInt("initialFocusPosition", 0);
                    intent.putExtras(bundle);
                    clearCodeOnResume = true;
                    startActivity(intent);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    finishLoading(requestId);
                    ToastUtils.showLong("分享码解析失败");
                });
            }
        }).start();
    }

    private void finishLoading(int requestId) {
        // A stale id means a newer lookup owns the dialog, so this call leaves both the pending
        // show and the dialog alone.
        if (requestId != loadingRequestId) {
            return;
        }
        loadingHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    public void openSharedContentFromJson(String result) {
        SharedBean share = new Gson().fromJson(result, SharedBean.class);
        // Only a code of 200 with a non-null data list opens the content screen; otherwise the
        // response's message is shown, or a parse-failure toast when the JSON parsed to null.
        if (share != null && share.getCode() == 200 && share.getData() != null && share.getData().getList() != null) {
            try {
                Intent intent = new Intent(this, SharedContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userName", share.getData().getUser());
                bundle.putString("shared", GsonUtils.toJson(share.getData().getList()));
                bundle.putInt("initialFocusPosition", 0);
                intent.putExtras(bundle);
                clearCodeOnResume = true;
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            ToastUtils.showLong(share != null ? "" + share.getMsg() : "分享码解析失败");
        }
    }

    private void initData() {
        // Finishes this activity if any package name in the loaded user config's blacklist is
        // installed; with no config or an empty list nothing happens.
        if (BaseApplication.userConfig != null) {
            List<String> list = BaseApplication.userConfig.getBlackList();
            if (list != null && !list.isEmpty()) {
                for (String s : list) {
                    if (AppUtils.isAppInstalled(s)) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers these strings on the main thread, so views may be touched here;
     * strings other than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if ("clear_share_code".equals(msg)) {
            // The flag is cleared as well, so onResume does not clear the code a second time.
            clearCodeOnResume = false;
            clearShareCode();
        } else if ("load_data_finish".equals(msg)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One-shot flag: the code is wiped once on return and the flag is reset.
        if (clearCodeOnResume) {
            clearCodeOnResume = false;
            clearShareCode();
        }
    }

    public static void onVolleyError(VolleyError error) {
    }

    private void startService() {
        ServiceStartupHelper.startCoreServices(this, "SharedActivity");
    }

    private void prefetchCustomerCloudStorage() {
        // Warm-up thread whose exceptions are swallowed; submitShareCode loads the config itself
        // and reports its own errors.
        new Thread(() -> {
            try {
                CustomerConfig config = CustomerConfigManager.load(this);
                if (config != null && config.isCloudStorageEnabled()) {
                    CloudStorageShareResolver.prefetch(config.cloudStorage, 8000);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    public class DeleteKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Removes the last character of the code; on an empty code it does nothing.
            if (shareCode.length() == 0) {
                return;
            }
            try {
                shareCode = shareCode.substring(0, shareCode.length() - 1);
                shareCodeInput.setText(shareCode);
            } catch (Exception ignored) {
            }
        }
    }

    public class ClearKeyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Empties the code and the visible boxes in one step.
            shareCode = "";
            shareCodeInput.setText(shareCode);
        }
    }

    public class CaseToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Flips the keyboard case and recases the code already typed.
            setKeyboardUppercase(!keyboard.isUppercase(), true);
        }
    }

    public class KeyboardKeyListener implements SearchKeyboard.SearchKeyListener {
        @Override
        public void onSearchKey(int position, String keyText) {
            // Keys are appended only while fewer than four characters are held; a multi-character
            // key text is cut back to four, for example abc plus 12 becomes abc1.
            if (!TextUtils.isEmpty(keyText) && shareCode.length() < SHARE_CODE_LENGTH) {
                shareCode += keyText;
                if (shareCode.length() > SHARE_CODE_LENGTH) {
                    shareCode = shareCode.substring(0, SHARE_CODE_LENGTH);
                }
                shareCodeInput.setText(shareCode);
            }
        }
    }

    /**
     * Only completion matters: onInputFinished hands the entered text to submitShareCode, and
     * intermediate changes are ignored.
     */
    public class ShareCodeInputListener extends OnInputListener {
        @Override
        public void onInputChanged(String input) {
        }

        @Override
        public void onInputFinished(String input) {
            submitShareCode(input);
        }
    }

    private void scheduleLoadingDialog(int requestId) {
        // Pending shows from earlier requests are dropped first, and the posted runnable rechecks
        // the id after 1000 ms, so a finished or superseded lookup does not show the dialog.
        loadingHandler.removeCallbacksAndMessages(null);
        loadingHandler.postDelayed(() -> {
            if (requestId != loadingRequestId || isFinishing()) {
                return;
            }
            // The dialog is created lazily once and reused for later lookups.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }, 1000L);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed shows are dropped and open dialogs are dismissed, so nothing tries to
        // show on a destroyed window; EventBus is unregistered last.
        loadingHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        if (userAgreementDialog != null && userAgreementDialog.isShowing()) {
            userAgreementDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

}
