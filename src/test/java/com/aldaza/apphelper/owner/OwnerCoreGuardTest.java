/*
 * Checks that OwnerCoreGuard.getManifest refuses the owner manifest in two cases: when the app's
 * assets hold none, and when a well-formed manifest comes with a signature that does not verify.
 * Each refusal surfaces as an IllegalStateException, and refusal() hands back its cause, so the
 * tests assert on the cause's type or message. The second case writes both asset entries into a
 * zip, adds it to a fresh AssetManager and hands that to the guard through a ContextWrapper.
 */
package com.aldaza.apphelper.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OwnerCoreGuardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the cause of the IllegalStateException that getManifest throws. If getManifest
     * returns normally the test fails, and the trailing return only satisfies the compiler. An
     * exception of any other type propagates unchanged.
     */
    private static Throwable refusal(Context context) {
        try {
            OwnerCoreGuard.getManifest(context);
        } catch (IllegalStateException e) {
            return e.getCause();
        }
        fail("the guard accepted the manifest");
        return null;
    }

    @Test
    public void refusesAMissingManifestAndABadSignature() throws Exception {
        // The app ships no owner manifest.
        assertTrue(refusal(RuntimeEnvironment.getApplication()) instanceof FileNotFoundException);

        // A well-formed manifest whose signature does not verify, read from test-made assets.
        byte[] signature = new byte[256];
        // A 256-byte block of ones Base64-encodes to a well-formed signature file, yet the final
        // assertion expects it to fail verification against the manifest text.
        Arrays.fill(signature, (byte) 1);
        File apk = folder.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry names carry the "assets/" prefix because an archive added to an
            // AssetManager serves its assets from that directory.
            zip.putNextEntry(new ZipEntry("assets/owner_manifest.json"));
            zip.write("{\"schema\":1,\"owner\":\"myzs\",\"coreSwitch\":true}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/owner_manifest.sig"));
            zip.write(Base64.encode(signature, Base64.DEFAULT));
        }
        // The manifest and signature the guard reads must come from the test archive added here,
        // not from the app.
        AssetManager assetManager = new AssetManager();
        assetManager.addAssetPath(apk.getAbsolutePath());
        // Only getAssets is overridden, so the guard's asset reads go to the test archive and
        // every other Context call reaches the application.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assetManager;
            }
        };
        assertEquals("owner manifest signature mismatch", refusal(context).getMessage());
    }
}
