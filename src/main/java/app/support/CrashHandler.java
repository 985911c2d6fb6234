/*
 * Records an uncaught exception to disk before the process dies. uncaughtException first fills
 * infos with the package version and every static field of Build, then writes those key=value
 * lines followed by the stack trace into a new file. Both steps use the fields context, infos and
 * dateFormat, which must be set before the handler is reached. The previous handler is called last
 * whether or not writing succeeded.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Process-wide handler of uncaught exceptions: writes the crash, with the app and device infos,
 * to crash-&lt;time&gt;.log in the app's files folder "crash", then hands the exception on to the
 * handler that was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    public static CrashHandler instance;
    /**
     * Keyed by name, so a second crash overwrites the entries of the first rather than adding to
     * them.
     */
    public Map<String, String> infos;
    public DateFormat dateFormat;
    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while collecting or writing is only logged, so the exception still reaches
        // defaultHandler below.
        try {
            collectInfos();
            saveCrashInfo(ex);
        } catch (Exception e) {
            Log.e(TAG, "saving the crash log failed", e);
        }
        // With no previous handler the chain ends here and the system's own crash handling is not
        // invoked by this class.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Collects the app version and the device fields into infos. */
    private void collectInfos() throws Exception {
        // Throws NameNotFoundException if the package cannot be found; uncaughtException catches
        // it and no file is written.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        infos.put("versionName", String.valueOf(packageInfo.versionName));
        infos.put("versionCode", String.valueOf(packageInfo.versionCode));
        // Reflection over Build's static fields (MODEL, BRAND and the like); String.valueOf turns
        // a null value into the text "null".
        for (Field field : Build.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                // get(null) works only because the field is static, which the check above
                // guarantees.
                infos.put(field.getName(), String.valueOf(field.get(null)));
            }
        }
    }

    /** Writes the infos and the stack trace to a new log file and returns it. */
    private File saveCrashInfo(Throwable ex) throws Exception {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // mkdirs returns false when the folder already exists; the result is ignored and the write
        // below still proceeds.
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // Two crashes whose times format to the same text share a name, and FileWriter truncates,
        // so the later one replaces the earlier.
        File file = new File(dir, "crash-" + dateFormat.format(new Date()) + ".log");
        try (FileWriter writer = new FileWriter(file)) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
            }
            writer.write(trace.toString());
        }
        return file;
    }
}
