/*
 * The tests open the quick-launch dialog from the home's entryQuick button and check one slot's
 * whole life: filling it from the app picker, launching it, replacing it in edit mode, and
 * clearing it. The shared steps run twice. In the normal home the slot lands in the
 * ApplicationDirect table, and in child mode it lands in preferences. A supplier tells the shared
 * helper where to read the stored package. install, item, names and nextStarted come from
 * MainActivityTest.
 */
package com.aldaza.apphelper.dialog;

import static com.aldaza.apphelper.ui.MainActivityTest.install;
import static com.aldaza.apphelper.ui.MainActivityTest.item;
import static com.aldaza.apphelper.ui.MainActivityTest.names;
import static com.aldaza.apphelper.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dao.ApplicationDirectDao;
import com.aldaza.apphelper.entity.ApplicationDirect;
import com.aldaza.apphelper.entity.MovieItem;
import com.aldaza.apphelper.ui.MainActivity;
import com.aldaza.apphelper.ui.MainActivityTest;
import com.aldaza.apphelper.utils.PreferencesUtil;
import com.blankj.utilcode.util.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppQuickDialogTest {
    /**
     * Each test sets this from startHome, and tearDown destroys it after the test.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private AppQuickDialog open() {
        controller.get().findViewById(R.id.entryQuick).performClick();
        // The click is expected to show the dialog at once, because the latest shown dialog is
        // taken right away and cast.
        return (AppQuickDialog) ShadowDialog.getLatestDialog();
    }

    private static void key(AppQuickDialog dialog, int code) {
        // Only a key-down event is sent; no key-up follows it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static String packageOf(ApplicationDirect slot) {
        // Lets both kinds of storage be read the same way: a package name, or null for an empty
        // slot.
        return slot == null ? null : slot.getPackageName();
    }

    /** Saves, launches, replaces and removes slot 0; stored reads the slot's package. */
    private static void useSlotZero(AppQuickDialog dialog, Supplier<String> stored) throws Exception {
        dialog.zeroLayout.performClick();
        assertEquals(View.VISIBLE, dialog.bottomRecyclerView.getVisibility());
        // The picker is expected to list this app and the two packages the test installed, in that
        // order.
        assertEquals(3, dialog.bottomRecyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("AppHelper", "beta", "gamma"), names(dialog.bottomRecyclerView));
        // Index 1 is beta. The slot is expected to be stored at once and the picker hidden.
        item(dialog.bottomRecyclerView, 1).performClick();
        assertEquals("com.example.user.beta", stored.get());
        assertEquals(View.GONE, dialog.bottomRecyclerView.getVisibility());
        assertNull(dialog.zeroAddButton.getDrawable());
        // The icon appears asynchronously, so the test polls for it instead of asserting right
        // away.
        assertTrue(TestServer.waitFor(() -> dialog.zeroAppIcon.getDrawable() != null));

        dialog.zeroLayout.performClick();
        // Outside edit mode, clicking a filled slot launches its app instead of reopening the
        // picker.
        assertEquals("com.example.user.beta", nextStarted());

        // MENU acts on the focused slot, so focus is placed on it first.
        dialog.zeroLayout.requestFocus();
        key(dialog, KeyEvent.KEYCODE_MENU);
        assertTrue(dialog.isEditMode);
        assertEquals(View.VISIBLE, dialog.zeroBlurView.getVisibility());
        // In edit mode, DPAD_UP followed by a click opens the picker to replace the app. Later,
        // DPAD_DOWN followed by a click removes it.
        key(dialog, KeyEvent.KEYCODE_DPAD_UP);
        dialog.zeroLayout.performClick();
        item(dialog.bottomRecyclerView, 2).performClick();
        assertEquals("com.example.user.gamma", stored.get());

        key(dialog, KeyEvent.KEYCODE_MENU);
        key(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        dialog.zeroLayout.performClick();
        // Removing the app also leaves edit mode and restores the empty look: the add button is
        // back and the app icon is gone.
        assertNull(stored.get());
        assertFalse(dialog.isEditMode);
        assertEquals(View.GONE, dialog.zeroBlurView.getVisibility());
        assertNotNull(dialog.zeroAddButton.getDrawable());
        assertNull(dialog.zeroAppIcon.getDrawable());
    }

    @Test
    public void slotsAreKeptInTheTableAndBackLeavesEditingThenCloses() throws Exception {
        try (TestServer server = new TestServer()) {
            // These are the two user apps the picker is expected to offer besides this app.
            install("com.example.user.beta", false, 1, "");
            install("com.example.user.gamma", false, 1, "");
            controller = MainActivityTest.startHome(server);
            AppQuickDialog dialog = open();
            ApplicationDirectDao dao = BaseApplication.getInstance().getApplicationDirectDao();
            // In the normal home the slot is the table row whose Position is 0.
            useSlotZero(dialog, () -> packageOf(dao.queryBuilder().where(ApplicationDirectDao.Properties.Position.eq(0)).unique()));

            // The slot is filled with beta again before its launcher entry is taken away.
            dialog.zeroLayout.performClick();
            item(dialog.bottomRecyclerView, 1).performClick();
            // the slot's app has no launcher entry any more: a click starts nothing
            shadowOf(controller.get().getPackageManager()).removeActivity(new ComponentName("com.example.user.beta", "com.example.user.beta.Main"));
            dialog.zeroLayout.performClick();
            assertNull(nextStarted());
            // In edit mode, BACK only leaves editing, and a second BACK closes the dialog.
            key(dialog, KeyEvent.KEYCODE_MENU);
            key(dialog, KeyEvent.KEYCODE_BACK);
            assertFalse(dialog.isEditMode);
            assertTrue(dialog.isShowing());
            key(dialog, KeyEvent.KEYCODE_BACK);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void childModeOffersTheUnlockedAppsAndKeepsSlotsInPreferences() throws Exception {
        try (TestServer server = new TestServer()) {
            install("com.example.user.beta", false, 1, "");
            install("com.example.user.gamma", false, 1, "");
            // Even with this package installed and the first movie locked, the picker is expected
            // to show the same three names.
            install("com.example.tv.movie1", false, 1, "");
            controller = MainActivityTest.startHome(server);
            MovieItem locked = BaseApplication.launchConfigBean.getMovieMode().getMovies().get(0);
            // The config is static and outlives this test, so the lock is set back to 0 at the
            // end.
            locked.setLock_switch(1);
            MainActivity activity = controller.get();
            activity.findViewById(R.id.entryTheme).performClick();
            // Lets the theme list lay out before its fourth child is clicked.
            MainActivityTest.idle(100);
            activity.themeRecyclerView.getChildAt(3).performClick(); // 儿童
            // In child mode the slot is read as ApplicationDirect JSON from the appNumberZero
            // preference.
            useSlotZero(open(), () -> packageOf(GsonUtils.fromJson(PreferencesUtil.getString("appNumberZero", ""), ApplicationDirect.class)));
            // The table is expected to stay empty, so child-mode slots never reach it.
            assertEquals(0, BaseApplication.getInstance().getApplicationDirectDao().count());
            locked.setLock_switch(0);
        }
    }
}
