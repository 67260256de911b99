/*
 * Loads a JSON manifest bundled in the app assets and accepts it only if a Base64 signature stored
 * beside it verifies as SHA256withRSA against an embedded public key. It then checks the
 * manifest's fields and caches it in a static field. getManifest runs verifyOrCrash lazily on
 * first use, so any read, signature or validation failure reaches the caller as an
 * IllegalStateException, never as a null manifest. Both methods are synchronized on the class, and
 * a failed attempt leaves the cache empty, so the next call tries again. getOwnerJarModelList
 * hands out a copy of the manifest's jar entries wrapped in a JarModelList.
 */
package com.aldaza.apphelper.owner;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.aldaza.apphelper.utils.jar.JarModelList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public final class OwnerCoreGuard {
    /**
     * The manifest's owner field must equal this value exactly, because the check uses a
     * case-sensitive String.equals.
     */
    private static final String OWNER = "myzs";
    private static final String OWNER_MANIFEST = "owner_manifest.json";
    private static final String OWNER_MANIFEST_SIGNATURE = "owner_manifest.sig";
    private static final String PUBLIC_KEY_BASE64 = "MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEAnHgFkqwNXTgc3qpl7MimAG42SAxtcgexIBG+UIY6q+K1XQCa33FG1vIgIoDHzU172yYkO4qAbCazSxN1I6SSaCJJBNwBST58Cs8aBch09psDe2AwnZB00kKA4WutKoc0NhlR6vcqSC0JsgSxh14SrJjBqnc9aAC56v3lbVi+2OjaFvmjYAmcN6g0pt/tt7a0SgSeB6Jp/M8sVJbyzzbWTfkKO42PNKO6q0z1M3GrJ3GbO6WHVK0MU/wU4dtF1R4jT7vpPJuk7fnOVCYTUOxTVge/aaL/SqB9tffqIA0JpsG0niFAL4ntEZCJOqtakYDxUugvhaRXU89fwZBxxe7IJwIBAw==";
    /**
     * Set only after a manifest passes both the signature and the field checks; it stays null
     * after a failure.
     */
    private static OwnerManifest ownerManifest;

    private OwnerCoreGuard() {
    }

    public static synchronized OwnerManifest getManifest(Context context) {
        if (ownerManifest == null) {
            verifyOrCrash(context);
        }
        return ownerManifest;
    }

    public static JarModelList getOwnerJarModelList(Context context) {
        OwnerManifest manifest = getManifest(context);
        // Builds a new list, so the list handed to JarModelList is never the cached manifest's
        // own; the null branch only guards, since validateManifest already replaces a null
        // jarList.
        List<JarModelList.JarModel> list = manifest.jarList == null
                ? new ArrayList<>()
                : new ArrayList<>(manifest.jarList);
        return new JarModelList(list);
    }

    public static synchronized void verifyOrCrash(Context context) {
        try {
            OwnerManifest manifest = loadVerifiedManifest(context);
            validateManifest(manifest);
            // Assigned last, so a manifest whose signature verifies but which fails a field check
            // is never cached.
            ownerManifest = manifest;
        } catch (Throwable t) {
            throw new IllegalStateException("Owner core verification failed", t);
        }
    }

    private static OwnerManifest loadVerifiedManifest(Context context) throws Exception {
        byte[] manifestBytes = readAssetBytes(context, OWNER_MANIFEST);
        // The signature asset holds Base64 text, and trim drops any surrounding whitespace or
        // trailing newline before decoding.
        byte[] signatureBytes = Base64.decode(readAssetString(context, OWNER_MANIFEST_SIGNATURE).trim(), Base64.DEFAULT);
        // The signature is checked over the raw asset bytes before parsing, so any byte change in
        // the JSON, even whitespace, fails verification.
        if (!verifySignature(manifestBytes, signatureBytes)) {
            throw new SecurityException("owner manifest signature mismatch");
        }
        // Gson returns null for empty content, and validateManifest rejects a null manifest as
        // missing.
        return new Gson().fromJson(new String(manifestBytes, StandardCharsets.UTF_8), OwnerManifest.class);
    }

    private static void validateManifest(OwnerManifest manifest) {
        if (manifest == null) {
            throw new SecurityException("owner manifest missing");
        }
        // Only schema 1 is accepted; if the JSON has no schema key the int stays 0 and fails, just
        // as a missing coreSwitch stays false and fails below.
        if (manifest.schema != 1) {
            throw new SecurityException("owner manifest schema invalid");
        }
        if (!OWNER.equals(manifest.owner)) {
            throw new SecurityException("owner mismatch");
        }
        if (!manifest.coreSwitch) {
            throw new SecurityException("owner core switch disabled");
        }
        // A missing jar list is replaced by an empty one so that later readers need no null check;
        // an empty list has nothing to validate.
        if (manifest.jarList == null) {
            manifest.jarList = new ArrayList<>();
            return;
        }
        if (manifest.jarList.isEmpty()) {
            return;
        }
        // Each entry is checked against the manifest's own r2Allowlist, and the first failing
        // entry rejects the whole manifest.
        for (JarModelList.JarModel jarModel : manifest.jarList) {
            validateJar(manifest.r2Allowlist, jarModel);
        }
    }

    private static void validateJar(List<String> allowlist, JarModelList.JarModel jarModel) {
        if (jarModel == null) {
            throw new SecurityException("owner jar invalid");
        }
        // Entries switched off skip all further checks, so they may have empty fields or any URL.
        if (!jarModel.isOnOff()) {
            return;
        }
        if (TextUtils.isEmpty(jarModel.getJarName())
                || TextUtils.isEmpty(jarModel.getClassName())
                || TextUtils.isEmpty(jarModel.getMethod())
                || TextUtils.isEmpty(jarModel.url)
                || TextUtils.isEmpty(jarModel.getMd5())) {
            throw new SecurityException("owner jar required field missing");
        }
        // A URL passes only if it starts with some non-empty allowlist entry; the scheme and host
        // are not parsed, so the match is purely textual.
        if (!isAllowedUrl(allowlist, jarModel.url)) {
            throw new SecurityException("owner jar url is not allowed");
        }
        if (jarModel.getParamsList() != null) {
            for (String param : jarModel.getParamsList()) {
                if (param == null) {
                    continue;
                }
                if ((param.startsWith("http://") || param.startsWith("https://")) && !isAllowedUrl(allowlist, param)) {
                    throw new SecurityException("owner jar param url is not allowed");
                }
            }
        }
    }

    private static boolean isAllowedUrl(List<String> allowlist, String url) {
        // An empty or missing allowlist rejects every URL, so a manifest with any enabled jar
        // needs at least one prefix.
        if (TextUtils.isEmpty(url) || allowlist == null || allowlist.isEmpty()) {
            return false;
        }
        for (String prefix : allowlist) {
            // Empty prefixes are skipped because every string starts with the empty string and
            // would match.
            if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readAssetBytes(Context context, String name) throws Exception {
        // Throws if the asset is absent; the finally block closes the stream whether or not the
        // read succeeds.
        InputStream inputStream = context.getAssets().open(name);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    private static String readAssetString(Context context, String name) throws Exception {
        return new String(readAssetBytes(context, name), StandardCharsets.UTF_8);
    }

    private static boolean verifySignature(byte[] data, byte[] signature) throws Exception {
        // The key is decoded and parsed on every call from its X.509 SubjectPublicKeyInfo
        // encoding.
        byte[] publicKeyBytes = Base64.decode(PUBLIC_KEY_BASE64, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        // Returns false on a mismatch; a malformed signature can throw instead, which
        // verifyOrCrash also turns into its exception.
        return verifier.verify(signature);
    }
}
