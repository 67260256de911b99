/*
 * Drives FileActivity under Robolectric over the storage tree FileTree.build writes before each
 * test, checking what the screen lists, counts and does. Each test starts the screen through
 * open(), which passes the tree's root as "path" and a kind as "type", much as the home screen
 * does. It then clicks rows found by name with FileTree.item and checks the activity's lists,
 * views and the files on disk. Started intents are checked either on the activity's shadow or, for
 * viewers and the installer, through FileTree.viewed on the application. Only one FileActivity is
 * alive at a time: open() and tearDown destroy the one held in controller.
 */
package com.aldaza.apphelper.ui.file;

import static com.aldaza.apphelper.ui.file.FileTree.item;
import static com.aldaza.apphelper.ui.file.FileTree.names;
import static com.aldaza.apphelper.ui.file.FileTree.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aldaza.apphelper.R;

import com.aldaza.apphelper.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The large landscape screen keeps the short lists fully laid out, so every entry is an attached
 * child of the RecyclerView. FileTree.item only searches attached children, and the getChildCount
 * check below depends on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class FileActivityTest {
    /**
     * Storage root returned by FileTree.build, rebuilt before every test; file assertions resolve
     * paths against it.
     */
    File root;
    /**
     * The FileActivity now under test, or null before the first open(); held so it can be
     * destroyed on reopen and in tearDown.
     */
    ActivityController<FileActivity> controller;

    @Before
    public void setUp() throws Exception {
        root = FileTree.build();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Starts the file manager as the home does: the storage root and a type. */
    FileActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
                .putExtra("path", root.getAbsolutePath()).putExtra("type", type);
        // Reopening in the same test, as the install test does, first destroys the old screen, so
        // two FileActivity instances never run side by side.
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(FileActivity.class, intent).setup();
        // Runs work posted to the main looper so the list is loaded and bound before the caller
        // asserts on it.
        FileTree.idle();
        return controller.get();
    }

    @Test
    public void listsEveryFileOfOneKindBelowTheRootWithItsCount() {
        // Each row holds the type extra, the expected header text, then the names that kind should
        // list; the count is the row length minus these two leading entries.
        String[][] expected = {
                {"apk", "< 安装包｜   ", "app.apk", "other.apk"},
                {"image", "< 图片｜   ", "pic.jpg", "shot.PNG", "photo.jpeg"},
                {"music", "< 音乐｜   ", "song.mp3", "Tune.WAV", "voice.m4a", "ring.3gp"},
                {"video", "< 视频｜   ", "clip.mp4", "movie.MKV"}};
        for (String[] e : expected) {
            FileActivity activity = open(e[0]);
            // Names are compared as sorted sets, so the assertion ignores list order.
            assertEquals(set(java.util.Arrays.copyOfRange(e, 2, e.length)), names(activity.list));
            assertEquals(e[1], activity.tvType.getText().toString());
            // For the image row, 5 entries minus 2 gives "3个".
            assertEquals((e.length - 2) + "个", activity.tvTypeNum.getText().toString());
            // All rows must be laid out, since the screen is large enough for them.
            assertEquals(e.length - 2, activity.recyclerView.getChildCount());
        }
        // These checks call FileUtils.getFileType directly: extension matching ignores case, "txt"
        // is its own kind and a name with no extension gives null.
        assertEquals("video", FileUtils.getFileType("/x/ring.3gp"));
        assertEquals("apk", FileUtils.getFileType("/x/CAPS.APK"));
        assertEquals("image", FileUtils.getFileType("/x/odd.Png"));
        assertEquals("music", FileUtils.getFileType("/x/mixed.Mp3"));
        assertEquals("txt", FileUtils.getFileType("/x/note.txt"));
        assertNull(FileUtils.getFileType("/x/noext"));
    }

    @Test
    public void allListsOneFolderAndBackMovesUp() {
        FileActivity activity = open("all");
        // NAMES has 14 entries, 4 of them under sub/, so the root shows 10 files plus the sub
        // folder: 14 - 4 + 1 = 11, shown as "11个". At the root there is no "返回/" entry and the
        // delete icon is hidden.
        assertEquals(FileTree.NAMES.length - 4 + 1 + "个", activity.tvTypeNum.getText().toString());
        assertFalse(names(activity.list).contains("返回/"));
        assertEquals(View.GONE, activity.ivDelete.getVisibility());
        item(activity.recyclerView, "sub").performClick();
        // Inside a folder, the first entry is "返回/", whose path is the parent folder.
        assertEquals("返回/", activity.list.get(0).getFileName());
        assertEquals(root.getAbsolutePath(), activity.list.get(0).getFilePath());
        assertEquals(set("返回/", "CAPS.APK", "photo.jpeg", "deep", "app.apk", "other.apk"), names(activity.list));
        // The "返回/" entry counts too: five real entries plus it give "6个".
        assertEquals("6个", activity.tvTypeNum.getText().toString());
        item(activity.recyclerView, "deep").performClick();
        assertEquals(set("返回/", "voice.m4a", "ring.3gp"), names(activity.list));
        // The back key from deep goes up one level, to sub, not to the root.
        back(activity);
        assertTrue(names(activity.list).contains("deep"));
        item(activity.recyclerView, "返回/").performClick();
        assertTrue(names(activity.list).contains("sub"));
        item(activity.recyclerView, "sub").performClick();
        // The back key from sub returns to the root listing of 11 entries.
        back(activity);
        assertEquals(FileTree.NAMES.length - 4 + 1, activity.list.size());
        assertFalse(activity.isFinishing());
        // A back key at the root has no folder to go up to, so it finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    void back(FileActivity activity) {
        // Only ACTION_DOWN is sent; the idle lets the reloaded listing settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        FileTree.idle();
    }

    @Test
    public void deleteModeSelectsAllOrNoneAndDeletesExactlyTheSelection() {
        FileActivity activity = open("image");
        activity.ivDelete.performClick();
        assertEquals(View.VISIBLE, activity.llDelete.getVisibility());
        assertEquals(View.VISIBLE, activity.ivDeleteOk.getVisibility());
        View pic = item(activity.recyclerView, "pic.jpg");
        pic.performClick();
        // A click in delete mode selects the row, adding its path to filePathList, instead of
        // opening it.
        assertEquals(1, activity.filePathList.size());
        // Select-all toggles: the first press selects all three images, the second clears them,
        // the third selects all three again.
        activity.ivAllSelect.performClick();
        assertEquals(3, activity.filePathList.size());
        activity.ivAllSelect.performClick();
        assertEquals(0, activity.filePathList.size());
        activity.ivAllSelect.performClick();
        // With all selected, clicking shot.PNG deselects just it, so pic.jpg keeps its visible
        // tick and two paths remain.
        item(activity.recyclerView, "shot.PNG").performClick();
        assertEquals(View.VISIBLE, item(activity.recyclerView, "pic.jpg").findViewById(R.id.iv_select).getVisibility());
        activity.ivDeleteOk.performClick();
        // Exactly the selected files are deleted, including sub/photo.jpeg in a subfolder;
        // odd.Png, never listed under image, stays untouched.
        assertFalse(new File(root, "pic.jpg").exists());
        assertFalse(new File(root, "sub/photo.jpeg").exists());
        assertTrue(new File(root, "shot.PNG").exists());
        assertTrue(new File(root, "odd.Png").exists());
        assertEquals(set("shot.PNG"), names(activity.list));
        // After deleting, the list and count shrink to the one remaining file and delete mode
        // ends.
        assertEquals("1个", activity.tvTypeNum.getText().toString());
        assertEquals(View.GONE, activity.llDelete.getVisibility());
    }

    @Test
    public void apkDeleteModeDeletesTheChosenApks() {
        FileActivity activity = open("apk");
        activity.ivDelete.performClick();
        item(activity.recyclerView, "other.apk").performClick();
        activity.ivDeleteOk.performClick();
        // In the apk list the row is named other.apk, but the file deleted lives under sub/.
        assertFalse(new File(root, "sub/other.apk").exists());
        assertEquals(set("app.apk"), names(activity.list));
    }

    @Test
    public void installModeHidesInstalledPackagesAndHandsTheRestToTheInstaller() {
        FileActivity activity = open("apk");
        assertEquals(View.VISIBLE, activity.ivInstall.getVisibility());
        activity.ivInstall.performClick();
        assertEquals(View.VISIBLE, activity.ivInstallOk.getVisibility());
        int select = R.id.iv_select;
        // app.apk is the project's own installed package, so it offers no selection tick;
        // other.apk is not installed and does.
        assertEquals(View.GONE, item(activity.recyclerView, "app.apk").findViewById(select).getVisibility());
        assertEquals(View.VISIBLE, item(activity.recyclerView, "other.apk").findViewById(select).getVisibility());
        activity.ivAllSelect.performClick();
        // Select-all in install mode picks only the uninstalled packages into applist.
        assertEquals(set("other.apk"), names(activity.applist));
        activity.ivInstallOk.performClick();
        FileTree.viewed(new File(root, "sub/other.apk"), "application/vnd.android.package-archive");
        // Only one installer intent is started, for other.apk.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.GONE, activity.llDelete.getVisibility());
        // the apks chosen for installing are not deleted by a later delete of nothing
        activity.ivDelete.performClick();
        activity.ivDeleteOk.performClick();
        assertTrue(new File(root, "sub/other.apk").exists());

        // Removing the only uninstalled package leaves nothing to install for the reopened screen.
        new File(root, "sub/other.apk").delete();
        activity = open("apk");
        activity.ivInstall.performClick();
        // Install mode then only shows this toast and never enters selection mode.
        assertEquals("所有应用已安装", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.llDelete.getVisibility());
        item(activity.recyclerView, "app.apk").performClick();
        // Outside any mode, clicking an apk row opens ApkOperationActivity rather than a viewer.
        assertEquals(ApkOperationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileClickOpensItWithTheMatchingIntent() {
        FileActivity activity = open("all");
        String[][] cases = {{"song.mp3", "audio/*"}, {"clip.mp4", "video/*"}, {"pic.jpg", "image/*"},
                {"note.txt", "text/plain"}, {"noext", "*/*"}};
        // Base flags expected on every viewer intent; media types add FLAG_ACTIVITY_CLEAR_TOP.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        for (String[] c : cases) {
            item(activity.recyclerView, c[0]).performClick();
            Intent intent = FileTree.viewed(new File(root, c[0]), c[1]);
            // the viewer may read the content URI; players are also brought to the top
            boolean media = c[1].startsWith("audio") || c[1].startsWith("video");
            assertEquals(media ? flags | Intent.FLAG_ACTIVITY_CLEAR_TOP : flags, intent.getFlags());
        }
        item(activity.recyclerView, "sub").performClick();
        // In the all view an apk, even with an upper-case extension, is handed to the
        // package-archive viewer, not to ApkOperationActivity.
        item(activity.recyclerView, "CAPS.APK").performClick();
        FileTree.viewed(new File(root, "sub/CAPS.APK"), "application/vnd.android.package-archive");
    }

    @Test
    public void apkClickOpensTheApkScreenWhichInstallsOrOpensAndDeletesAndTheListFollows() {
        FileActivity activity = open("apk");
        for (String name : new String[]{"app.apk", "other.apk"}) {
            // Only app.apk is installed, being the project's own package.
            boolean installed = name.equals("app.apk");
            File apk = new File(root, "sub/" + name);
            item(activity.recyclerView, name).performClick();
            // Stopping the list screen lets the later restart().resume() refresh it, as when
            // returning from the apk screen.
            controller.pause().stop();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ApkOperationActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(apk.getAbsolutePath(), intent.getStringExtra("path"));
            // The default is the opposite of the expected value, so the assertion fails if the
            // isInstall extra is missing.
            assertEquals(installed, intent.getBooleanExtra("isInstall", !installed));
            ActivityController<ApkOperationActivity> screen = Robolectric.buildActivity(ApkOperationActivity.class, intent).setup();
            ApkOperationActivity apkScreen = screen.get();
            assertEquals(name, ((TextView) apkScreen.findViewById(R.id.apkNameTv)).getText().toString());
            TextView install = apkScreen.findViewById(R.id.installTv);
            // The button reads "打开" for an installed package and "安装" otherwise.
            assertEquals(installed ? "打开" : "安装", install.getText().toString());
            install.performClick();
            if (installed) {
                Intent launch = shadowOf(apkScreen).getNextStartedActivity();
                // For the installed package the button launches the app's MainActivity; for the
                // other it starts the installer.
                assertEquals("com.aldaza.apphelper.ui.MainActivity", launch.getComponent().getClassName());
            } else {
                FileTree.viewed(apk, "application/vnd.android.package-archive");
            }
            apkScreen.findViewById(R.id.deleteTv).performClick();
            assertFalse(apk.exists());
            // Deleting removes the file and closes the apk screen.
            assertTrue(apkScreen.isFinishing());
            screen.destroy();
            controller.restart().resume();
            // After the list screen resumes, the deleted apk no longer appears.
            assertFalse(names(activity.list).contains(name));
        }
    }
}
