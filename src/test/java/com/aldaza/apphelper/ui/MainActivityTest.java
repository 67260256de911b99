package com.aldaza.apphelper.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.aldaza.apphelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeShowsItsEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("应用市场", ((TextView) activity.findViewById(R.id.entryMarket)).getText().toString());
    }
}
