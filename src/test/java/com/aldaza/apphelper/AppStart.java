/*
 * The test starts MainActivity under Robolectric and pumps the main looper in 100 ms steps until
 * the launch config has arrived. It then measures and lays out the window at 960×540 and draws it
 * into a bitmap. Finally it walks the visible view tree, gathers every shown text, and prints it
 * with the home adapter's item count.
 */
package com.aldaza.apphelper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of a start (run by start.sh, not by the test suite): opens the home, lets it
 * load its config from the stand-in server, prints the words on screen and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop always runs at least 30 rounds (about 3 s), even if the config is already set,
        // and stops after 100 rounds (about 10 s) whether or not the config arrived.
        for (int i = 0; i < 100 && (BaseApplication.launchConfigBean == null || i < 30); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so 960×540 px matches the w960dp-h540dp qualifier.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder words = new StringBuilder();
        collectWords(root, words);
        System.out.println("On screen:" + words);
        System.out.println("Poster row: " + activity.homeAdapter.getItemCount() + " movies; picture in target/home.png");
    }

    private static void collectWords(View view, StringBuilder words) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Each kept text is prefixed with a space, which is why the
        // printed line needs none after the colon.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
