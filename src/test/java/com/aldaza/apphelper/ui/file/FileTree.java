package com.aldaza.apphelper.ui.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.apphelper.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/**
 * The storage tree the file tests browse, under Robolectric's external storage directory (the
 * root the home passes; it lies under java.io.tmpdir, under no known mount, so FileActivity keeps
 * it as its root while FileDialog cuts it to "/storage"). sub/app.apk is the project's own APK (com.aldaza.apphelper, installed:
 * Robolectric's getPackageArchiveInfo really parses it). sub/other.apk is registered with
 * ShadowPackageManager.setPackageArchiveInfo as com.example.other, a package that is not
 * installed: Robolectric answers from that map first, then from installed packages whose
 * sourceDir is the path, then parses the file; an unparseable file gives null.
 */
public final class FileTree {
    /**
     * Ten files at the root and four under sub/; tests count the root as NAMES.length - 4. Each
     * file holds its own name as content.
     */
    public static final String[] NAMES = {"song.mp3", "Tune.WAV", "mixed.Mp3", "clip.mp4", "movie.MKV", "pic.jpg",
            "shot.PNG", "odd.Png", "note.txt", "noext", "sub/CAPS.APK", "sub/photo.jpeg", "sub/deep/voice.m4a", "sub/deep/ring.3gp"};

    public static File build() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String name : NAMES) {
            File f = new File(root, name);
            // Creates sub and sub/deep as needed.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), name.getBytes());
        }
        // The path is relative to the working directory. Files.copy throws if app.apk already
        // exists, so build() needs an empty storage tree.
        Files.copy(new File("target/resources.ap_").toPath(), new File(root, "sub/app.apk").toPath());
        File other = new File(root, "sub/other.apk");
        // A single byte cannot be parsed as an archive, so the package info comes only from the
        // entry registered below.
        Files.write(other.toPath(), new byte[]{1});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(other.getPath(), info);
        return root;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown item whose name is the given one. */
    public static View item(RecyclerView list, String name) {
        // Only rows already laid out are searched, so a row scrolled off screen is reported as not
        // shown.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                return v;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    public static Set<String> names(Iterable<com.aldaza.apphelper.entity.File> files) {
        // A TreeSet ignores order and folds duplicate names into one.
        Set<String> names = new TreeSet<>();
        for (com.aldaza.apphelper.entity.File f : files) {
            names.add(f.getFileName());
        }
        return names;
    }

    public static Set<String> set(String... names) {
        return new TreeSet<>(java.util.Arrays.asList(names));
    }

    /** The next activity started through the application, checked to view the file as mime. */
    public static Intent viewed(File file, String mime) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(mime, intent.getType());
        // The provider URI is the authority, the "root" segment, then the file's absolute path.
        assertEquals("content://com.aldaza.apphelper.fileprovider/root" + file.getAbsolutePath(), intent.getData().toString());
        return intent;
    }
}
