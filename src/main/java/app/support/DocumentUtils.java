/*
 * Static Android helpers that name, copy and open files behind content or file URIs, switch which
 * launcher activity is enabled, and supply a stable user or device id. Names taken from URIs pass
 * through resolveInside before a file is written or opened, so copyToCache and openPdf refuse
 * names that resolve outside their target directory. openPdf either hands a cached file straight
 * to openFile or starts BackgroundTask first. Tasks given to execute run on one shared cached
 * thread pool.
 */
package app.support;

import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.voicetools.BackgroundTask;

import app.listeners.SpeechBaseActivity;

import app.account.AccountUtil;
import app.text.TextFormatter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DocumentUtils {

    /**
     * A cached pool starts threads on demand and reuses idle ones, so bursts of short tasks don't
     * each create a thread.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException; only the
     * exact empty string is skipped.
     */
    public static void showToast(Context context, String message) {
        if ("".equals(message)) return;
        ((Activity) context).runOnUiThread(new ImageSaveTask(1, context, message));
    }

    /**
     * Leaves exactly one of three launcher activities enabled: 0 selects MainActivityWomen, 1
     * selects MainActivityMen, and any other value selects SplashActivity. DONT_KILL_APP keeps the
     * running process alive through the change, and the index is saved under selected_icon.
     */
    public static void setLauncherIcon(CustomWebActivity activity, int iconIndex) {
        String packageName = activity.getPackageName();
        PackageManager packageManager = activity.getPackageManager();
        String activityA = TextFormatter.join(packageName, ".activity.SplashActivity");
        String activityB = TextFormatter.join(packageName, ".activity.MainActivityWomen");
        String activityC = TextFormatter.join(packageName, ".activity.MainActivityMen");

        switch (iconIndex) {
            case 0:
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityC), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityA), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityB), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                break;
            case 1:
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityB), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityA), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityC), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                break;
            default:
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityB), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityC), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(activity, activityA), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        activity.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE).edit().putInt("selected_icon", iconIndex).apply();
    }

    /**
     * The name comes from the provider's DISPLAY_NAME for content URIs, or else from the text
     * after the last '/' of the path. The extension follows the name's last dot with its case
     * kept, so report.v2.PDF gives PDF. A name with no dot falls back to the MIME type, so IMG_01
     * of type image/jpeg gives jpg. The result can be null.
     */
    public static String getFileExtension(SpeechBaseActivity context, Uri uri) {
        String result = null;
        String extension = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int indexD = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (indexD != -1) result = cursor.getString(indexD);
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) result = result.substring(cut + 1);
        }
        if (result != null && result.lastIndexOf('.') != -1) {
            extension = result.substring(result.lastIndexOf('.') + 1);
        }
        if (extension == null || extension.isEmpty()) {
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        return extension;
    }

    /**
     * Copies the URI's bytes into the cache dir and returns that file, or null on any IOException,
     * including a name that resolveInside rejects.
     */
    public static File copyToCache(SpeechBaseActivity context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            String fileName;
            // file: URIs get a fresh upload_<millis> name, with no suffix when the extension is
            // unknown; other URIs reuse their display name, so a later copy with the same name
            // overwrites the earlier one.
            if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String fileExtension = getFileExtension(context, uri);
                fileName = "upload_" + System.currentTimeMillis() + (fileExtension != null ? "." + fileExtension : "");
            } else {
                fileName = getDisplayName(context, uri);
            }
            File tempFile = resolveInside(context.getCacheDir(), fileName);
            try (OutputStream outputStream = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }
            return tempFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getFileExtension, but a path with no '/' leaves the result null instead of
     * using the whole path.
     */
    public static String getDisplayName(SpeechBaseActivity context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int indexD = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (indexD != -1) result = cursor.getString(indexD);
                }
            }
        }
        if (result == null) {
            String path = uri.getPath();
            if (path != null) {
                int cut = path.lastIndexOf('/');
                if (cut != -1) result = path.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * A stored userId always wins over the device id. Otherwise, a 32-character hex id is
     * generated once and passed to AccountUtil.save under uniqueID.
     */
    public static String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE);
        // Absent keys read as "", which the checks below treat as unset.
        String uniqueID = prefs.getString("uniqueID", "");
        String userId = prefs.getString("userId", "");
        Log.d("TAG", "getUniqueID  userId=" + userId + " uniqueID=" + uniqueID);
        if (!userId.equals("")) return userId;
        if (uniqueID.equals("")) {
            uniqueID = UUID.randomUUID().toString().replace("-", "");
            AccountUtil.save(context, "uniqueID", uniqueID);
        }
        return uniqueID;
    }

    /**
     * Suffix match on the lowercased path, so Notes.MD counts while a name ending .pdf.zip does
     * not; null and empty give false.
     */
    public static boolean isDocumentFile(String path) {
        if (path == null || path.isEmpty()) return false;
        String lower = path.toLowerCase();
        return lower.endsWith(".doc") || lower.endsWith(".docx")
                || lower.endsWith(".xls") || lower.endsWith(".xlsx")
                || lower.endsWith(".ppt") || lower.endsWith(".pptx")
                || lower.endsWith(".pdf")
                || lower.endsWith(".txt")
                || lower.endsWith(".mk")
                || lower.endsWith(".mkv")
                || lower.endsWith(".md");
    }

    /**
     * The cache name comes from the file query parameter if there is one, or else from the segment
     * after the path's last '/'. A path such as /docs/a.pdf/ ends in a slash and goes to
     * getLastPathSegment, which yields a.pdf.
     */
    public static void openPdf(Context context, String pdfName) {
        Uri uri = Uri.parse(pdfName);
        String fileName;
        if (uri == null) {
            fileName = null;
        } else {
            fileName = uri.getQueryParameter("file");
            if (fileName == null) {
                String path = uri.getPath();
                if (path != null) {
                    int lastSlash = path.lastIndexOf('/');
                    if (lastSlash != -1 && lastSlash < path.length() - 1) {
                        fileName = path.substring(lastSlash + 1);
                    } else {
                        fileName = uri.getLastPathSegment();
                    }
                } else {
                    fileName = uri.getLastPathSegment();
                }
            }
        }
        Log.i("k", "loadFileWithCache fileName=" + fileName);
        File pdfDir = context.getExternalFilesDir("pdf");
        if (!pdfDir.exists()) pdfDir.mkdirs();
        File pdfFile;
        try {
            // A name that resolves outside pdfDir is logged, and the call returns without opening
            // anything.
            pdfFile = resolveInside(pdfDir, fileName);
        } catch (IOException e) {
            Log.e("k", "loadFileWithCache invalid fileName=" + fileName, e);
            return;
        }
        // A missing or zero-length file counts as not cached, so the user is asked to wait and
        // BackgroundTask starts on a new thread with the file, context and original string.
        // Otherwise the cached copy opens at once.
        if (!pdfFile.exists() || pdfFile.length() <= 0) {
            showToast(context, "正在加载，请稍后");
            new Thread(new BackgroundTask(pdfFile, context, pdfName, 12)).start();
        } else {
            openFile(context, pdfFile);
        }
    }

    public static void openFile(Context context, File fileToOpen) {
        String mimeType;
        // The file must lie under a path the app's FileProvider shares, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileToOpen);
        String path = fileToOpen.getPath();
        String fileExtension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        switch (fileExtension) {
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "doc":
            case "docx":
                mimeType = "application/msword";
                break;
            case "ppt":
            case "pptx":
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case "xls":
            case "xlsx":
                mimeType = "application/vnd.ms-excel";
                break;
            case "txt":
                mimeType = "text/plain";
                break;
            default:
                mimeType = "*/*";
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        // This flag gives the receiving app read access to this one URI; startActivity throws
        // ActivityNotFoundException if no app handles the type.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void execute(Runnable task) {
        // The Future from submit is dropped, so an exception thrown by the task stays inside it
        // and is not reported here.
        executor.submit(task);
    }

    /**
     * Canonical paths resolve '..' and symbolic links, so a name like ../shared_prefs/x is
     * rejected; the added separator stops a sibling such as cache2 from passing as inside cache.
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File file = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name leaves its directory: " + name);
        }
        return file;
    }
}
