package com.raltalix.quavovel;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Scrive gli errori non gestiti nel file locale errors.log.
 */
public class QuavovelLogUtils {

    public static final String ERRORS_FILE = "errors.log";

    /**
     * Builds the trace text (a version/device line, then the stack trace), appends it to
     * errors.log in the files dir and returns it.
     */
    public static String traceError(Context ctx, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // First line holds time, package, version, maker, model, Android release and API level, so
        // appended entries can be told apart.
        pw.println(new Date() + " - " + ctx.getPackageName() + " " + Utility.getAppFullVersion(ctx)
                + " - " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        throwable.printStackTrace(pw);
        // Ensures everything printed has reached sw before it is read.
        pw.flush();
        String text = sw.toString();

        try {
            // true opens in append mode, so entries accumulate and the file is never truncated
            // here.
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(ctx.getFilesDir(), ERRORS_FILE), true), "UTF-8");
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // A write failure is only printed; the text is still returned.
            e.printStackTrace();
        }
        return text;
    }
}
