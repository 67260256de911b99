/*
 * Drives SharedActivity, the share-code screen, under Robolectric against a local TestServer
 * serving a stub config and the share page for code "abcd". Tests enter codes through the
 * on-screen keyboard with type(), which maps each character to a key view, and then wait for
 * started activities, dialogs or toasts. Some steps run off the main thread, so TestServer.waitFor
 * polls and idle() runs posted main-looper work. The agreement flag is set before each test and
 * static config on BaseApplication is cleared after it, so each test starts from a fresh config.
 * One test follows a found share into SharedContentActivity, through the download to the installer
 * intent.
 */
package com.aldaza.apphelper.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.customer.CustomerConfigManager;
import com.aldaza.apphelper.dialog.DownLoadingAppDialog;
import com.aldaza.apphelper.dialog.LoadingDialog;
import com.aldaza.apphelper.utils.FileUtils;
import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {
    /**
     * Preference key that records the user agreement; set to true in setUp so the dialog blocks no
     * test except the agreement test, which clears it.
     */
    private static final String AGREED = "share_helper_user_agreement_accepted_v2";
    /**
     * Keys in on-screen keyboard order, nine per row: index i is row i / 9, column i % 9. For
     * example, 'k' at index 10 is row 1, column 1 and '0' at index 26 is row 2, column 8. Upper
     * case comes only from the case toggle.
     */
    private static final String KEYS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private TestServer server;
    private ActivityController<SharedActivity> controller;
    private SharedActivity activity;

    @Before
    public void setUp() throws Exception {
        SPUtils.getInstance().put(AGREED, true);
        // The stub config and a share page under /share/abcd/ make "abcd" a code that exists;
        // other codes are not served.
        server = new TestServer().serveStubConfig()
                .serve("/share/abcd/", "text/html", Files.readAllBytes(Paths.get("stubs/share/abcd/index.html")));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.close();
        // These static configs would otherwise carry into the next test and skip its config load.
        BaseApplication.appMarketConfigBean = null;
        BaseApplication.launchConfigBean = null;
        BaseApplication.userConfig = null;
    }

    private SharedActivity start() {
        controller = Robolectric.buildActivity(SharedActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Only characters in KEYS can be typed; pass lower case and use the case toggle for
            // capitals.
            int i = KEYS.indexOf(c);
            ((ViewGroup) activity.keyboard.getChildAt(i / 9)).getChildAt(i % 9).performClick();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void menu(int times) {
        for (int i = 0; i < times; i++) {
            // Each MENU press must be consumed by the activity.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        }
    }

    private String code() {
        return activity.shareCodeInput.getText().toString();
    }

    private static boolean toasted(String text) throws InterruptedException {
        // Polls because some toasts are posted from background work; a match needs the latest
        // toast's message view text to equal the given text.
        return TestServer.waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && text.equals(((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        });
    }

    @Test
    public void agreementShowsOnFirstStartAgreeingRemembersItDecliningFinishes() {
        // With the flag false, the agreement dialog appears on start.
        SPUtils.getInstance().put(AGREED, false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean(AGREED, false));
        controller.destroy();
        ShadowAlertDialog.reset();
        start();
        // Once agreed, a fresh start shows no dialog; the reset clears the dialog left over from
        // the earlier start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.destroy();

        SPUtils.getInstance().put(AGREED, false);
        start();
        // Declining finishes the screen and leaves the flag false; the default of true proves it
        // was written or kept as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean(AGREED, true));
    }

    @Test
    public void keyboardTypesSwitchesCaseDeletesAndClears() {
        start();
        type("a");
        assertEquals("a", code());
        // The toggle changes the text already typed as well as later keys: "a" becomes "A", and
        // the key now shows "小写".
        click(R.id.caseToggleTv);
        assertEquals("A", code());
        assertEquals("小写", ((TextView) activity.findViewById(R.id.caseToggleTv)).getText().toString());
        type("b");
        assertEquals("AB", code());
        click(R.id.deleteTv);
        assertEquals("A", code());
        type("c");
        click(R.id.caseToggleTv);
        // Toggling back lowercases the existing "Ac" to "ac".
        assertEquals("ac", code());
        click(R.id.cleanKeyTv);
        assertEquals("", code());
        // Delete on an empty code keeps shareCode empty.
        click(R.id.deleteTv);
        assertEquals("", activity.shareCode);
    }

    @Test
    public void foundCodeListsTheShareWhoseItemDownloadsAndInstallsAndLeavingClearsTheCode() throws Exception {
        // A zero-filled 100000-byte body, only its length is checked after download.
        byte[] apk = new byte[100000];
        server.serve("/apk/com.example.tv.karaoke.apk", "application/vnd.android.package-archive", apk);
        start();
        // The code is typed after the case toggle, so in upper case, yet the share under
        // /share/abcd/ is found.
        click(R.id.caseToggleTv);
        type("abc");
        idle();
        // Three characters start no lookup; the fourth does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        type("d");
        Intent[] started = new Intent[1];
        assertTrue(TestServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(SharedContentActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("abcd分享码的应用", started[0].getStringExtra("userName"));
        assertTrue(started[0].getStringExtra("shared").contains("\"name\":\"儿童乐园.apk\""));

        // The market folder must exist before the download writes into it.
        new File(FileUtils.marketDir).mkdirs();
        ActivityController<SharedContentActivity> content = Robolectric.buildActivity(SharedContentActivity.class, started[0]).setup();
        idle();
        assertEquals("abcd分享码的应用", ((TextView) content.get().findViewById(R.id.titleTv)).getText().toString());
        RecyclerView list = content.get().findViewById(R.id.recyclerView);
        // The stub share lists two apps.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownLoadingAppDialog && dialog.isShowing());
        Intent[] install = new Intent[1];
        // The installer is started through the application, so it is read from the application's
        // shadow.
        assertTrue(TestServer.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.aldaza.apphelper.fileprovider", install[0].getData().getAuthority());
        File file = new File(FileUtils.marketDir, "com.example.tv.karaoke.apk");
        // The downloaded file has the served length; deleting it keeps the market folder empty for
        // other tests.
        assertEquals(apk.length, file.length());
        file.delete();
        idle();
        // The progress dialog reaches 100% and closes after the install starts.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.current_progress_textview)).getText().toString());
        assertFalse(dialog.isShowing());

        content.destroy();
        // Closing the share list clears the code on the share-code screen.
        assertEquals("", code());
        assertEquals("", activity.shareCode);
    }

    @Test
    public void missingCodeAndEmptyCodeAreReported() throws Exception {
        start();
        type("zzzz");
        // "zzzz" is not served, so the lookup reports the error and starts nothing.
        assertTrue(toasted("分享码错误"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A blank code counts as empty and is rejected before any lookup.
        activity.submitShareCode(" ");
        assertTrue(toasted("请输入分享码"));
    }

    @Test
    public void slowLookupShowsLoadingAfterOneSecondAndAFailedLookupIsReported() throws Exception {
        // Port 0 picks a free port; the socket never accepts, so a lookup sent there stays
        // unanswered until it is closed.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            CustomerConfigManager.load(RuntimeEnvironment.getApplication()).cloudStorage =
                    "http://127.0.0.1:" + silent.getLocalPort() + "/share/";
            start();
            type("abcd");
            // At 990 ms no loading dialog is shown; 20 ms more passes the one-second mark and it
            // appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
            assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            // Closing the socket makes the pending lookup fail, which dismisses the loading dialog
            // and toasts the failure.
            silent.close();
            assertTrue(toasted("分享码解析失败"));
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void handleSharedJsonOpensTheListOrToastsTheMessage() throws Exception {
        start();
        // A code of 200 starts the list with data.user as the title and data.list passed on as a
        // JSON string.
        SharedActivity.handleSharedJson(activity,
                "{\"code\":200,\"data\":{\"user\":\"张三\",\"list\":[{\"name\":\"K歌\",\"url\":\"http://h/k.apk\"}]}}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("张三", intent.getStringExtra("userName"));
        assertEquals("[{\"name\":\"K歌\",\"url\":\"http://h/k.apk\"}]", intent.getStringExtra("shared"));
        // Any other code toasts msg.
        SharedActivity.handleSharedJson(activity, "{\"code\":404,\"msg\":\"分享已过期\"}");
        assertTrue(toasted("分享已过期"));
    }

    @Test
    public void menuEightTimesClearsOnlyApkAndTempFilesOfTheMarketFolder() throws Exception {
        File dir = new File(FileUtils.marketDir);
        dir.mkdirs();
        File apk = new File(dir, "a.apk");
        // Upper-case extension, still cleared as a temp file.
        File temp = new File(dir, "b.TEMP");
        File other = new File(dir, "c.txt");
        for (File f : new File[]{apk, temp, other}) {
            f.createNewFile();
        }
        start();
        menu(7);
        // The press after a 2.1 s pause starts a new count, so 7 + 1 presses do not clear; the
        // sleep and idle give any clearing time to show.
        Thread.sleep(2100);
        menu(1);
        Thread.sleep(200);
        idle();
        assertTrue(apk.exists());
        // Seven more presses bring the new count to 8, which clears a.apk and b.TEMP, 2 files.
        menu(7);
        assertTrue(toasted("已清理APK缓存：2个文件"));
        assertFalse(apk.exists() || temp.exists());
        // c.txt survives the clearing; deleting it here also leaves the folder empty.
        assertTrue(other.delete());
    }

    @Test
    public void installedBlacklistedPackageClosesTheScreen() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.black";
        // The package is installed on the device and listed in the served config's blackList.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        server.serve("/config.json", "application/json", "{\"blackList\":[\"com.example.black\"]}");
        start();
        // The check follows the config fetch, so the test waits for the screen to finish.
        assertTrue(TestServer.waitFor(() -> activity.isFinishing()));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        // The first back only toasts.
        assertTrue(toasted("再按一次退出"));
        // Moving the last press 3001 ms back puts the next press outside the three-second window,
        // so it counts as a first press again.
        activity.lastBackPressAt -= 3001;
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        // This press is within three seconds of the previous one, so the screen finishes.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
