package com.raltalix.quavovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.ui.adapters.TypefacedDynamicAdapter;
import com.raltalix.quavovel.ui.components.fontawesome.TextAwesome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers: device id and version, user preferences, push channels, fonts and colours on
 * view trees, dialogs and the dynamic object list.
 */
public class Utility {

    /** The one preferences file, shared with Preferences. */
    private static SharedPreferences prefs(Context ctx) {
        // Same file name and mode as Preferences, so both see the same keys.
        return ctx.getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Creates the device id on first run; later calls keep the stored one. */
    public static void buildDeviceId(Context ctx) {
        // Called only for getDeviceId's side effect of storing an id when none exists.
        getDeviceId(ctx);
    }

    /**
     * synchronized so two first calls can't each create and store a different UUID.
     */
    public static synchronized String getDeviceId(Context ctx) {
        SharedPreferences p = prefs(ctx);
        String id = p.getString(Preferences.DEVICE_ID, null);
        // An empty stored id counts as missing and is replaced.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            p.edit().putString(Preferences.DEVICE_ID, id).apply();
        }
        return id;
    }

    /** versionName (versionCode), "" when the package info can't be read. */
    public static String getAppFullVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // e.g. versionName "2.1" and versionCode 42 give "2.1 (42)".
            return info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // The error log header calls this, so it must not throw.
            return "";
        }
    }

    /** The deepest cause of the chain. */
    public static Throwable getCauseFromThrowable(Throwable t) {
        // The second test stops at a Throwable that names itself as its own cause.
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    /** Channels of the current event: all users and the users of the current language. */
    public static List<String> buildPushChannel(Quavovel app) {
        ApplicationData_V2 data = app.getApplicationData();
        List<String> channels = new ArrayList<>();
        // e.g. event 7 in "it" gives "event_7" then "event_7_it"; that order carries into the
        // comma-separated channel string.
        channels.add("event_" + data.ID_EVENTO());
        channels.add("event_" + data.ID_EVENTO() + "_" + data.LINGUA);
        return channels;
    }

    /** Applies the app's regular typeface (keeping bold/italic) to every TextView but the icons. */
    public static void setAppFont(ViewGroup root, Context ctx) {
        // The application context must be a Quavovel.
        Typeface tf = FontSettings.getFontRegular((Quavovel) ctx.getApplicationContext());
        applyFont(root, tf);
    }

    private static void applyFont(ViewGroup group, Typeface tf) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Recurses into nested groups, so the whole tree is covered.
            if (v instanceof ViewGroup) {
                applyFont((ViewGroup) v, tf);
            } else if (v instanceof TextView && !(v instanceof TextAwesome)) {
                TextView tv = (TextView) v;
                // Keeps each view's style so bold or italic stays; a view with no typeface gets
                // NORMAL.
                int style = tv.getTypeface() != null ? tv.getTypeface().getStyle() : Typeface.NORMAL;
                tv.setTypeface(tf, style);
            }
        }
    }

    public static float getDensity(Context ctx) {
        // Pixels per dp: at density 2.0, 16dp is 32px.
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static void setViewGroupTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                // Unlike applyFont, this also colours TextAwesome views.
                setViewGroupTextColor((ViewGroup) v, color);
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            }
        }
    }

    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a "please wait" dialog; the caller dismisses it. */
    public static ProgressDialog showWaitDialog(Activity activity, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void showAlert(Activity activity, int messageRes) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A question with two buttons; view (may be null) is shown under the message. */
    public static void showInputDialog(Activity activity, int messageRes, View view,
                                       DialogInterface.OnClickListener positive,
                                       DialogInterface.OnClickListener negative,
                                       int positiveRes, int negativeRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, positive)
                .setNegativeButton(negativeRes, negative);
        if (view != null) {
            builder.setView(view);
        }
        builder.show();
    }

    /** Reads a value of the shared preferences file as text, null when absent. */
    public static String loadUserPreference(Context ctx, String key) {
        // Reads through getAll() so values stored as long or boolean by Preferences also come
        // back, as text: a stored long 7 gives "7".
        Object value = prefs(ctx).getAll().get(key);
        return value == null ? null : value.toString();
    }

    /** Stores a text value; null removes the key. */
    public static void saveUserPreference(Context ctx, String key, String value) {
        if (value == null) {
            // Removing rather than storing null keeps loadUserPreference returning null for the
            // key.
            prefs(ctx).edit().remove(key).apply();
        } else {
            // Always stores a String, whatever type the key held before.
            prefs(ctx).edit().putString(key, value).apply();
        }
    }

    /**
     * Adds to container a ListView that fills it, showing items with a TypefacedDynamicAdapter.
     * @param showImage rows show their image column
     * @param reserved not used by this app (always false)
     */
    public static ListView buildObjectList(Activity activity, LinearLayout container, List<Map<String, Object>> items,
                                           long idTipoOggetto, boolean showImage, boolean reserved) {
        ListView listView = new ListView(activity);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Added with MATCH_PARENT both ways so the list fills the container.
        container.addView(listView);
        listView.setAdapter(new TypefacedDynamicAdapter(activity, items, showImage));
        return listView;
    }
}
