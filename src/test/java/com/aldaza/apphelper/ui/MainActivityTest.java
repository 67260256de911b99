package com.aldaza.apphelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aldaza.apphelper.R;
import com.aldaza.apphelper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeShowsItsEntriesAndTheConfigsPosters() throws Exception {
        try (TestServer server = new TestServer().serveStubConfig()) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertEquals("应用市场", ((TextView) activity.findViewById(R.id.entryMarket)).getText().toString());
            assertEquals("文件面板", ((TextView) activity.findViewById(R.id.entryFilePanel)).getText().toString());
            assertTrue(TestServer.waitFor(() -> activity.homeAdapter.getItemCount() == 4));
            assertEquals(View.VISIBLE, activity.standardThemeView.getVisibility());
            controller.destroy();
        }
    }
}
