/*
 * Keeps the network check, a re-login with the stored credentials, and the bookmarks of the
 * current event and user in one JSON file on the device. Each bookmark is a map with "id", "tipo"
 * and "status", and ids are turned into plain strings both when read and when written. Every
 * change reads the whole list including deleted entries, edits one map in place and writes the
 * whole list back. The synchronized static methods share the class lock, so one read-modify-write
 * cannot interleave with another; readText and writeText do the UTF-8 file I/O under them.
 */
package com.raltalix.quavovel.synchro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.reflect.TypeToken;
import com.raltalix.quavovel.Preferences;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.application.services.ServiceResponse;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Rete, login e bookmark salvati in locale.
 */
public class IoUtils {

    public static boolean isNetworkConnected(Context ctx) {
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // below makes "offline" return false rather than throw.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logs in again with the stored USER/PASSWORD, if any, and keeps the returned cookie.
     */
    public static void login(Context ctx) throws Exception {
        String user = Utility.loadUserPreference(ctx, "USER");
        String password = Utility.loadUserPreference(ctx, "PASSWORD");
        // Without both a stored user and password no request is made and any cookie already saved
        // is left as it is.
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return;
        }
        // execute() is Retrofit's blocking call, so this runs on the caller's thread, and network
        // or HTTP errors thrown here reach the caller.
        Response<ServiceResponse<String>> resp = ServiceFactory.getService().login(user, password).execute();
        ServiceResponse<String> body = resp.body();
        // The cookie is replaced only when the HTTP call succeeded, the body parsed, its Success
        // flag is set and Data is not null; any other reply keeps the old cookie.
        if (resp.isSuccessful() && body != null && body.Success && body.Data != null) {
            Preferences.instance(ctx).authCookie(body.Data);
        }
    }

    // region Bookmarks

    private static File getBookmarksFile(Quavovel app) {
        // The path is FILES_DIR/<event id>/bookmarks_<user id>.json, so switching event or user
        // switches to a separate file.
        File dir = new File(app.getApplicationData().FILES_DIR, String.valueOf(app.getApplicationData().ID_EVENTO()));
        return new File(dir, "bookmarks_" + app.getApplicationData().ID_USER() + ".json");
    }

    /**
     * Ids are always kept as String; a Number is written without decimals (2001.0 -> "2001").
     */
    private static String normalizeId(Object id) {
        // A number read into an untyped map can come back as Double, so 2001.0 becomes "2001"; a
        // value with a fraction such as 2001.5 skips this branch and ends as "2001.5".
        if (id instanceof Double || id instanceof Float) {
            double d = ((Number) id).doubleValue();
            if (d == Math.rint(d)) {
                return String.valueOf((long) d);
            }
        } else if (id instanceof Number) {
            // Integer, Long and other Number types go through longValue, which drops any fraction.
            return String.valueOf(((Number) id).longValue());
        }
        // Strings pass through unchanged and a null id stays null.
        return id != null ? id.toString() : null;
    }

    /**
     * The stored bookmarks of the current event and user ("id", "tipo", "status").
     */
    public static synchronized List<Map<String, Object>> readBookmarks(Quavovel app, boolean includeDeleted) {
        List<Map<String, Object>> rv = new ArrayList<>();
        File file = getBookmarksFile(app);
        // On first use there is no file yet, which reads as an empty list.
        if (!file.exists()) {
            return rv;
        }
        try {
            // The anonymous TypeToken subclass carries the generic list-of-maps type through
            // erasure so Gson builds that shape.
            List<Map<String, Object>> stored = ServiceFactory.getGsonConvert().fromJson(readText(file),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            // Empty file text can parse to null, which is treated like no bookmarks.
            if (stored == null) {
                return rv;
            }
            for (Map<String, Object> item : stored) {
                // String.valueOf turns a missing status into "null", so an entry without a status
                // is still returned.
                if (!includeDeleted && "deleted".equalsIgnoreCase(String.valueOf(item.get("status")))) {
                    continue;
                }
                // Each entry is copied into a mutable HashMap, which saveBookmark and
                // deleteBookmark then change before saving.
                Map<String, Object> bookmark = new HashMap<>(item);
                bookmark.put("id", normalizeId(item.get("id")));
                rv.add(bookmark);
            }
        } catch (Exception e) {
            // A read or parse error is only printed, and the caller gets whatever entries were
            // gathered before it.
            e.printStackTrace();
        }
        return rv;
    }

    public static synchronized List<Map<String, Object>> readDeletedBookmarksOnly(Quavovel app) {
        return readBookmarksWithStatus(app, "deleted");
    }

    /**
     * The bookmarks added locally and not yet sent.
     */
    public static synchronized List<Map<String, Object>> readNewBookmarksOnly(Quavovel app) {
        return readBookmarksWithStatus(app, "new");
    }

    /**
     * Not synchronized itself, but only called from synchronized methods; the class lock is
     * reentrant, so the nested readBookmarks call does not block.
     */
    private static List<Map<String, Object>> readBookmarksWithStatus(Quavovel app, String status) {
        List<Map<String, Object>> rv = new ArrayList<>();
        // Deleted entries are included so that the "deleted" status can be selected at all.
        for (Map<String, Object> item : readBookmarks(app, true)) {
            if (status.equalsIgnoreCase(String.valueOf(item.get("status")))) {
                rv.add(item);
            }
        }
        return rv;
    }

    /**
     * Replaces all stored bookmarks of the current event and user.
     */
    public static synchronized void saveBookmarks(Quavovel app, List<Map<String, Object>> bookmarks) throws Exception {
        // The caller's maps are copied, not changed, while each id is normalized.
        List<Map<String, Object>> toSave = new ArrayList<>();
        for (Map<String, Object> item : bookmarks) {
            Map<String, Object> bookmark = new HashMap<>(item);
            bookmark.put("id", normalizeId(item.get("id")));
            toSave.add(bookmark);
        }
        File file = getBookmarksFile(app);
        // Creates the event directory the first time bookmarks are saved for that event.
        file.getParentFile().mkdirs();
        // The whole file is overwritten with the full list; there is no append.
        writeText(file, ServiceFactory.getGsonConvert().toJson(toSave));
    }

    private static Map<String, Object> findBookmark(List<Map<String, Object>> bookmarks, EvtUserBookmarkType type, String id) {
        for (Map<String, Object> item : bookmarks) {
            // The type is compared through its toString and the id after normalization, so id
            // "2001" matches a stored "2001"; stored ids are already strings because readBookmarks
            // normalized them.
            if (type.toString().equals(item.get("tipo")) && normalizeId(id).equals(item.get("id"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds the bookmark, or sets the status of the one already stored.
     */
    public static synchronized void saveBookmark(Quavovel app, EvtUserBookmarkType type, String id, String status) throws Exception {
        // Reading with deleted entries included means a bookmark marked "deleted" is found and
        // gets its new status instead of being added twice.
        List<Map<String, Object>> bookmarks = readBookmarks(app, true);
        Map<String, Object> bookmark = findBookmark(bookmarks, type, id);
        if (bookmark == null) {
            bookmark = new HashMap<>();
            // The id is stored as given here; saveBookmarks normalizes it on write.
            bookmark.put("id", id);
            bookmark.put("tipo", type.toString());
            bookmarks.add(bookmark);
        }
        // The same step serves a new entry and an existing one.
        bookmark.put("status", status);
        saveBookmarks(app, bookmarks);
    }

    /**
     * Marks a stored bookmark as "deleted"; it is removed from the server at the next sync.
     */
    public static synchronized void deleteBookmark(Quavovel app, EvtUserBookmarkType type, String id) throws Exception {
        List<Map<String, Object>> bookmarks = readBookmarks(app, true);
        Map<String, Object> bookmark = findBookmark(bookmarks, type, id);
        // An unknown bookmark causes no write at all.
        if (bookmark != null) {
            bookmark.put("status", "deleted");
            saveBookmarks(app, bookmarks);
        }
    }

    // endregion

    public static String readText(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the file even when reading throws.
            reader.close();
        }
    }

    public static void writeText(File file, String text) throws IOException {
        // FileOutputStream creates the file or truncates an existing one before the text is
        // written.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
