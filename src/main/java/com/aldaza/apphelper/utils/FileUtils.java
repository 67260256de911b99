/*
 * Static helpers for files on the device: recursive scanning and deletion, sorting files into
 * kinds by extension, opening a file in another app, pulling icons out of apk archives and frames
 * out of videos, and reading two fixed system text files. openFile picks a MIME type from the
 * extension and hands the path to buildViewIntent or buildMediaIntent. Both builders get their URI
 * from getFileUri, which may add a read-grant flag to the intent being built. The static block
 * sets up the shared state once: a market directory, a test path and the matchedFiles list that
 * listFilesByType appends to.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.aldaza.apphelper.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * Absolute path that ends in a separator, so a file name can be appended to it directly.
     */
    public static final String marketDir;
    /**
     * Results of listFilesByType. The list is shared by every call and nothing in this class
     * clears it, so a new scan adds to what earlier scans found unless the caller clears it first.
     */
    public static List<File> matchedFiles;
    public static String testDir;

    static {
        // Built under the app's internal files directory. mkdir then only has to create this last
        // level, because getFilesDir already exists.
        marketDir = Utils.getApp().getFilesDir().getAbsolutePath() + File.separator + "haicaomarket" + File.separator;
        File marketfile = new File(marketDir);
        marketfile.mkdir();
        AppUtils.modifyPermissions(marketDir);
        matchedFiles = new ArrayList<>();
        // With emulated external storage the test path sits on the shared storage root; otherwise
        // it falls back to the internal files directory.
        if (Environment.isExternalStorageEmulated()) {
            testDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "test";
        } else {
            testDir = Utils.getApp().getFilesDir().getPath() + File.separator + "test";
        }
    }

    /**
     * Deletes depth-first: children go before their directory because File.delete fails on a
     * non-empty directory. The results of delete are not checked, so a failed delete leaves that
     * entry in place without any signal.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                deleteRecursively(f);
            }
            dir.delete();
        } else if (dir.exists()) {
            dir.delete();
        }
    }

    public static Intent buildViewIntent(String path, String dataType) {
        Intent intent = new Intent();
        // setFlags replaces any existing flags, so it must run before getFileUri adds the read-URI
        // grant; calling it afterwards would drop that grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(intent, new File(path)), dataType);
        return intent;
    }

    /**
     * Media intents keep their extras and add flags rather than replacing them. openFile later
     * adds its own flags to these.
     */
    public static Intent buildMediaIntent(String path, String dataType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(getFileUri(intent, new File(path)), dataType);
        return intent;
    }

    public static Bitmap getApkIconBitmap(String path) {
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        // Parses the archive without installing it. A file that is not a valid apk gives null
        // here, and the method then returns null.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from the apk's
            // own resources.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            // Icons that are not a BitmapDrawable (adaptive or vector icons) are drawn into a
            // bitmap rather than cast, which threw ClassCastException and closed the apk list.
            return ImageUtils.drawable2Bitmap(appInfo.loadIcon(pm));
        }
        return null;
    }

    /**
     * Recursively walks path and appends files of one kind: "apk", "image", "music" or "video".
     * Any other type string adds nothing and does not descend into subdirectories. A missing root,
     * or a directory that cannot be listed, returns the list unchanged. The returned list is the
     * shared matchedFiles itself.
     */
    public static List<File> listFilesByType(String path, String type) {
        File rootFile = new File(path);
        if (!rootFile.exists()) {
            return matchedFiles;
        }
        File[] files = rootFile.listFiles();
        if (files == null) {
            return matchedFiles;
        }
        for (File file : files) {
            if (type.equals("apk")) {
                if (file.isFile()) {
                    // Only a lower-case ".apk" suffix matches, so "APP.APK" is skipped.
                    if (file.getName().endsWith("." + type)) {
                        matchedFiles.add(file);
                    }
                } else if (file.isDirectory()) {
                    listFilesByType(file.getAbsolutePath(), type);
                }
            } else if (type.equals("image")) {
                // Extensions match only in all lower or all upper case: "a.jpg" and "a.JPG" match,
                // but "a.Jpg" does not.
                if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".PNG") || file.getName().endsWith(".JPG") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".JPEG"))) {
                    matchedFiles.add(file);
                } else if (file.isDirectory()) {
                    listFilesByType(file.getAbsolutePath(), type);
                }
            } else if (type.equals("music")) {
                if (file.isFile() && (file.getName().endsWith(".mp3") || file.getName().endsWith(".MP3") || file.getName().endsWith(".wav") || file.getName().endsWith(".WAV") || file.getName().endsWith(".mid") || file.getName().endsWith(".MID") || file.getName().endsWith(".m4a") || file.getName().endsWith(".M4A") || file.getName().endsWith(".3gp") || file.getName().endsWith(".3GP"))) {
                    matchedFiles.add(file);
                } else if (file.isDirectory()) {
                    listFilesByType(file.getAbsolutePath(), type);
                }
            } else if (type.equals("video")) {
                if (file.isFile() && (file.getName().endsWith(".mp4") || file.getName().endsWith(".MP4") || file.getName().endsWith(".wmv") || file.getName().endsWith(".WMV") || file.getName().endsWith(".ts") || file.getName().endsWith(".TS") || file.getName().endsWith(".rmvb") || file.getName().endsWith(".RMVB") || file.getName().endsWith(".mov") || file.getName().endsWith(".MOV") || file.getName().endsWith(".m4v") || file.getName().endsWith(".M4V") || file.getName().endsWith(".avi") || file.getName().endsWith(".AVI") || file.getName().endsWith(".m3u8") || file.getName().endsWith(".M3U8") || file.getName().endsWith(".mkv") || file.getName().endsWith(".MKV") || file.getName().endsWith(".flv") || file.getName().endsWith(".FLV") || file.getName().endsWith(".f4v") || file.getName().endsWith(".F4V"))) {
                    matchedFiles.add(file);
                } else if (file.isDirectory()) {
                    listFilesByType(file.getAbsolutePath(), type);
                }
            }
        }
        return matchedFiles;
    }

    public static Drawable getApkIconDrawable(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                // An OutOfMemoryError while decoding a large icon is logged and becomes a null
                // result instead of propagating to the caller.
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    public static String getFileType(String path) {
        File file = new File(path);
        // The extension is the text after the last dot, lower-cased: "Clip.MP4" gives "mp4" and so
        // "video". With no dot, lastIndexOf returns -1 and the whole name becomes the extension,
        // so "README" gives "readme" and a null result.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.getDefault());
        if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid") || extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav")) {
            return "music";
        }
        if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("wmv") || extension.equals("ts") || extension.equals("rmvb") || extension.equals("mov") || extension.equals("m4v") || extension.equals("avi") || extension.equals("m3u8") || extension.equals("mkv") || extension.equals("flv") || extension.equals("f4v")) {
            return "video";
        }
        if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg") || extension.equals("bmp")) {
            return "image";
        }
        if (extension.equals("apk")) {
            return "apk";
        }
        if (extension.equals("txt")) {
            return "txt";
        }
        // Any extension not listed above returns null, including document types that openFile can
        // still open.
        return null;
    }

    public static Uri getFileUri(Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, FileProvider supplies a content URI under the authority
            // packageName + ".fileprovider". getUriForFile throws IllegalArgumentException for a
            // file outside that provider's configured paths. The read grant is added to the intent
            // passed in, so callers must pass the intent they are building.
            Uri uri = FileProvider.getUriForFile(BaseApplication.appContext, BaseApplication.appContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        }
        return Uri.fromFile(file);
    }

    public static void openFile(String path) {
        Intent intent;
        File file = new File(path);
        // Uses the same extension rule as getFileType, so "Report.PDF" resolves to "pdf" and opens
        // as application/pdf.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.getDefault());

        if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid") || extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav")) {
            intent = buildMediaIntent(path, "audio/*");
        } else if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("wmv") || extension.equals("ts") || extension.equals("rmvb") || extension.equals("mov") || extension.equals("m4v") || extension.equals("avi") || extension.equals("m3u8") || extension.equals("mkv") || extension.equals("flv") || extension.equals("f4v")) {
            intent = buildMediaIntent(path, "video/*");
        } else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg") || extension.equals("bmp")) {
            intent = buildViewIntent(path, "image/*");
        } else if (extension.equals("apk")) {
            intent = buildViewIntent(path, "application/vnd.android.package-archive");
        } else if (extension.equals("ppt")) {
            intent = buildViewIntent(path, "application/vnd.ms-powerpoint");
        } else if (extension.equals("xls")) {
            intent = buildViewIntent(path, "application/vnd.ms-excel");
        } else if (extension.equals("doc")) {
            intent = buildViewIntent(path, "application/msword");
        } else if (extension.equals("pdf")) {
            intent = buildViewIntent(path, "application/pdf");
        } else if (extension.equals("chm")) {
            intent = buildViewIntent(path, "application/x-chm");
        } else if (extension.equals("txt")) {
            intent = buildViewIntent(path, "text/plain");
        } else {
            intent = buildViewIntent(path, "*/*");
        }
        // Added to the flags set before, so the read grant that getFileUri added stays.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and the
        // media intents do not set it themselves. If no app handles the type, startActivity throws
        // ActivityNotFoundException to the caller.
        BaseApplication.appContext.startActivity(intent);
    }

    public static String readTvDeskText() {
        StringBuilder fileContent = new StringBuilder();
        try {
            File file = new File("/system/media/audio/ui/tvdesk.txt");
            if (file.getAbsolutePath() != null) {
                // A missing or unreadable file makes FileReader throw an IOException, which is
                // swallowed, so the result is an empty string.
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a trailing newline, so any non-empty result ends with "\n".
                    fileContent.append(line).append("\n");
                }
                reader.close();
            }
        } catch (IOException ignored) {
        }

        return fileContent.toString();
    }

    public static String readSettingText() {
        StringBuilder fileContent = new StringBuilder();
        try {
            File file = new File("/system/media/audio/ui/setting.txt");
            // The second location is used only when the first does not exist. If neither exists,
            // the exception is printed and an empty string is returned.
            if (!file.exists()) {
                file = new File("/system/etc/setting.txt");
            }
            if (file.getAbsolutePath() != null) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    fileContent.append(line).append("\n");
                }
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContent.toString();
    }

    /**
     * Returns the frame getFrameAtTime chooses when given no time, or null if the source cannot be
     * opened or decoded. The retriever is released on each path: after success, in the Exception
     * handler, and for Errors in the outer handler, which rethrows them.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            try {
                retriever.setDataSource(videoPath);
                bitmap = retriever.getFrameAtTime();
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    retriever.release();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            return bitmap;
        } catch (Throwable th) {
            try {
                retriever.release();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    public static Boolean isPackageInstalled(String packagename) {
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        try {
            // Flags 0 asks only whether the package is known, and NameNotFoundException means it
            // is not installed. False is returned only after the lookup has thrown twice.
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pm.getApplicationInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e2) {
                return false;
            }
        }
    }

    public static File renameFile(String oldName, String newName) {
        if (TextUtils.isEmpty(oldName)) {
            return null;
        }
        if (TextUtils.isEmpty(newName)) {
            return null;
        }
        // The result of renameTo is ignored, so the returned File names the new path even when the
        // rename did not happen; callers must check that it exists. Null comes back only for a
        // null or empty name.
        new File(oldName).renameTo(new File(newName));
        return new File(newName);
    }
}
