/*
 * Each test opens FileDialog over a tree built by FileTree, on a bare Activity, and re-roots it at
 * that tree. It then sends clicks and key events and reads the dialog's fields directly. The tests
 * cover selection, deletion, the install hand-off, and the order in which BACK closes layers.
 * FileTree.idle runs pending work after each step so the lists are current before asserting. Texts
 * such as the counts in totalTv and selectNumTv are compared exactly as the dialog shows them.
 */
package com.aldaza.apphelper.dialog;

import static com.aldaza.apphelper.ui.file.FileTree.item;
import static com.aldaza.apphelper.ui.file.FileTree.names;
import static com.aldaza.apphelper.ui.file.FileTree.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.ui.file.FileTree;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class FileDialogTest {
    /**
     * The MIME type each install hand-off is checked against in FileTree.viewed.
     */
    static final String APK = "application/vnd.android.package-archive";
    File root;
    ActivityController<Activity> controller;
    FileDialog dialog;

    @Before
    public void setUp() throws Exception {
        root = FileTree.build();
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // dialog is set only by open, which every test calls first.
        dialog.dismiss();
        controller.destroy();
    }

    /**
     * Shows the panel as the home does. A root under no known mount (Robolectric's external
     * storage) is cut to "/storage"; on a device the root is one the code keeps, such as
     * /storage/emulated/0, so the test keeps its own tree as the root in the same way.
     */
    void open(String type) {
        dialog = new FileDialog(controller.get(), root.getAbsolutePath(), type);
        dialog.show();
        assertEquals("/storage", dialog.rootPath);
        dialog.rootPath = root.getAbsolutePath();
        // Changing rootPath alone does not reload anything: loadFiles lists the new root, and idle
        // lets the result arrive before any assertion.
        dialog.loadFiles(dialog.rootPath);
        FileTree.idle();
    }

    /** MENU after a folder change: the list is rebuilt and focus falls to the ScrollView, which
     * takes any key but BACK to move focus down, so a remote user first moves onto an item. */
    void menu() {
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_MENU);
    }

    void key(int code) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The list is idled after every key, so a list rebuilt by the key is in place for the next
        // step.
        FileTree.idle();
    }

    @Test
    public void menuSelectAllAndDeleteActOnTheSelectionOnly() {
        open("all");
        // totalTv's text is compared exactly; the number in it comes from the tree FileTree
        // builds.
        assertEquals("(11个)", dialog.totalTv.getText().toString());
        item(dialog.fileRecyclerView, "sub").performClick();
        // Entering a folder puts the 返回 entry first, ahead of the folder's contents.
        assertEquals("返回", dialog.fileList.get(0).getFileName());
        menu();
        assertEquals(View.VISIBLE, dialog.menuLayout.getVisibility());
        // In all mode the install action stays hidden; the apk-mode test expects it visible.
        assertEquals(View.GONE, dialog.installTv.getVisibility());
        dialog.allItemTv.performClick();
        // Select-all counts sub's five real entries and leaves out 返回. This is borne out by the
        // four deletions later that leave only photo.jpeg.
        assertEquals("选中5个", dialog.selectNumTv.getText().toString());
        // While selecting, clicking 返回 is expected to leave the count unchanged.
        item(dialog.fileRecyclerView, "返回").performClick();
        assertEquals("选中5个", dialog.selectNumTv.getText().toString());
        item(dialog.fileRecyclerView, "photo.jpeg").performClick();
        assertEquals("选中4个", dialog.selectNumTv.getText().toString());
        dialog.deleteTv.performClick();
        // Only the deselected photo.jpeg survives in sub, and song.mp3 in the root is untouched,
        // so the delete reached only the selection.
        assertEquals(set("photo.jpeg"), set(new File(root, "sub").list()));
        assertTrue(new File(root, "song.mp3").exists());
        // After the delete, the list is expected to show the root's entries, matching what is on
        // disk.
        assertEquals(set(root.list()), names(dialog.fileList));
    }

    @Test
    public void allModeRowRecycledFromAnApkToAFolderDropsTheApkIcon() {
        open("all");
        item(dialog.fileRecyclerView, "sub").performClick();
        View apk = item(dialog.fileRecyclerView, "app.apk");
        ImageView icon = apk.findViewById(R.id.iv_file);
        assertNotNull(icon.getDrawable());
        // Finds the index of deep in the list; if there are several matches, the last one wins.
        int folder = -1;
        for (int i = 0; i < dialog.fileList.size(); i++) {
            if (dialog.fileList.get(i).getFileName().equals("deep")) {
                folder = i;
            }
        }
        // Rebinds the apk's row with the folder's position, as recycling would, and expects the
        // apk icon to be cleared.
        dialog.fileAdapter.onBindViewHolder((ViewHolder) dialog.fileRecyclerView.getChildViewHolder(apk), folder);
        assertNull(icon.getDrawable());
    }

    @Test
    public void menuInstallHandsOnlyPackagesNotInstalledToTheInstaller() {
        open("apk");
        // Apk mode is expected to list just the two packages, both of which live in sub, so it
        // looks below the root.
        assertEquals(set("app.apk", "other.apk"), names(dialog.fileList));
        menu();
        assertEquals(View.VISIBLE, dialog.installTv.getVisibility());
        dialog.allItemTv.performClick();
        assertEquals("选中2个", dialog.selectNumTv.getText().toString());
        dialog.installTv.performClick();
        // Only other.apk is expected to be handed to the installer. After the activity checked
        // here, no further one is started.
        FileTree.viewed(new File(root, "sub/other.apk"), APK);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The selection is expected to be cleared after the hand-off.
        assertEquals("选中0个", dialog.selectNumTv.getText().toString());
    }

    @Test
    public void apkClickShowsTheInstallPanelAndBackClosesTheInnermostLayerFirst() {
        open("all");
        item(dialog.fileRecyclerView, "sub").performClick();
        item(dialog.fileRecyclerView, "app.apk").performClick();
        // While the install panel shows, it replaces the file list.
        assertEquals(View.VISIBLE, dialog.installLayout.getVisibility());
        assertEquals(View.GONE, dialog.fileRecyclerView.getVisibility());
        assertEquals("app.apk", dialog.apkNameTv.getText().toString());
        dialog.installBtnTv.performClick();
        FileTree.viewed(new File(root, "sub/app.apk"), APK);
        assertEquals(View.GONE, dialog.installLayout.getVisibility());
        // Deleting from the panel removes the file and closes the panel.
        item(dialog.fileRecyclerView, "other.apk").performClick();
        dialog.deleteBtnTv.performClick();
        assertFalse(new File(root, "sub/other.apk").exists());
        assertEquals(View.GONE, dialog.installLayout.getVisibility());

        // The list is expected back at the root after the delete, so sub is entered again, and
        // then deep.
        item(dialog.fileRecyclerView, "sub").performClick();
        item(dialog.fileRecyclerView, "deep").performClick();
        // BACK from deep returns to sub, whose app.apk is then clicked.
        key(KeyEvent.KEYCODE_BACK);
        item(dialog.fileRecyclerView, "app.apk").performClick();
        // With the panel open, BACK closes only the panel and keeps sub's list.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, dialog.installLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.fileRecyclerView.getVisibility());
        assertTrue(names(dialog.fileList).contains("app.apk"));
        // With nothing open, BACK goes up from sub to the root.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(set(root.list()), names(dialog.fileList));
        menu();
        // BACK closes the menu first and leaves the dialog shown; only the next BACK dismisses it.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, dialog.menuLayout.getVisibility());
        assertTrue(dialog.isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
    }
}
