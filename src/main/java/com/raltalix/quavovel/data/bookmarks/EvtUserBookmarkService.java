/*
 * Keeps the user's event bookmarks in local storage in step with the server. Each bookmark is a
 * map with "id", "tipo" (an EvtUserBookmarkType constant name) and "status". Local edits are
 * stored with status "new" or removed through IoUtils. Then sync uploads the entries not marked
 * "deleted" and replaces storage with the server's reply. Every storage write and upload runs
 * while holding the class lock, which the static synchronized methods also take, so no two of
 * these steps overlap. Work runs on new threads, and results reach callers through OnCallback on
 * the main thread.
 */
package com.raltalix.quavovel.data.bookmarks;

import com.google.gson.internal.LinkedTreeMap;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.common.types.OnCallback;
import com.raltalix.quavovel.synchro.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class EvtUserBookmarkService {

    private static final String TEST_HOST = "";

    /**
     * Returns true only when the reply has Success true and a Data list, after storage has been
     * overwritten with that list. Every other outcome returns false, including failures caught
     * below.
     */
    private static boolean sync(Quavovel application) {
        synchronized(EvtUserBookmarkService.class) {
            // Being offline, a user or event id of zero or less, or an absent or empty cookie
            // returns false before anything is read or sent.
            if(!IoUtils.isNetworkConnected(application))
                return false;
            try {
                long ID_USER = application.getApplicationData().ID_USER();
                if(ID_USER <= 0)
                    return false;

                long ID_EVENTO = application.getApplicationData().ID_EVENTO();
                if(ID_EVENTO <= 0)
                    return false;

                String authCookie = Utility.loadUserPreference(application, "AUTH_COOKIE");
                if(authCookie == null || authCookie.isEmpty())
                    return false;

                List<Map<String, Object>> bookmarks = IoUtils.readBookmarks(application, true);
                List<Map<String, Object>> bookmarks2Remote = new ArrayList<>();
                for(Map<String, Object> item : bookmarks) {
                    // A map without "status" throws here, and the whole sync ends in the catch
                    // with false.
                    if ("deleted".equalsIgnoreCase(item.get("status").toString())) {
                        // deleted bookmarks are not sent
                        continue;
                    }
                    Map<String, Object> b = new HashMap<>();
                    b.put("IdObject", item.get("id"));
                    // The server gets the type as the enum ordinal, so the constant order in
                    // EvtUserBookmarkType decides what is sent; a "tipo" that names no constant
                    // throws IllegalArgumentException.
                    b.put("Type", EvtUserBookmarkType.valueOf(item.get("tipo").toString()).ordinal());
                    bookmarks2Remote.add(b);
                }
                // With no local entries at all the server is not called; a list whose entries are
                // all deleted is sent empty, so the server drops them too.
                if(bookmarks.isEmpty()) {
                    return false;
                }

                Response<LinkedTreeMap> resp = ServiceFactory.getService(TEST_HOST).sendBookmarks(authCookie, ID_EVENTO, ID_USER, bookmarks2Remote).execute();
                if (resp.isSuccessful()) {
                    LinkedTreeMap responseBody = resp.body();
                    // The cast unboxes Success, so a value that is not a Boolean throws and ends
                    // in the catch.
                    if(responseBody.containsKey("Success") && (boolean)responseBody.get("Success")) {
                        if (responseBody.containsKey("Data")) {
                            // The local list is reused: after clearing, it holds only the server's
                            // entries, all with status "ok". Uploaded "new" entries therefore
                            // become "ok", and anything the server lacks is dropped on save.
                            bookmarks.clear();
                            ArrayList<Map> arr = (ArrayList<Map>)responseBody.get("Data");
                            for(Map evt : arr) {
                                Map<String, Object> valuesMap = new HashMap<>();
                                // Gson reads JSON numbers as Double, so ObjectType arrives as text
                                // like "2.0". Parsing and rounding gives 2, which goes to
                                // fromValue, and the resulting constant's name is stored under
                                // "tipo".
                                EvtUserBookmarkType tp = EvtUserBookmarkType.fromValue(Math.round(Float.parseFloat(evt.get("ObjectType").toString())));
                                valuesMap.put("tipo", tp.toString());
                                // The same rounding applies to the id: "1234.0" becomes the long
                                // 1234, stored as a Long.
                                valuesMap.put("id", Math.round(Double.parseDouble(evt.get("IdObject").toString())));
                                valuesMap.put("status", "ok");
                                bookmarks.add(valuesMap);
                            }
                            IoUtils.saveBookmarks(application, bookmarks);
                            return true;
                        }
                    }
                    return false;
                } else {
                    // The error body becomes the message of an exception that the catch below
                    // prints, so an HTTP error also returns false.
                    throw new Exception(resp.errorBody().string());
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Captures deleted and unsent new bookmarks before the download overwrites storage, then runs
     * the removals and additions again on top of the fresh copy. setBookmarks runs on its own
     * thread, so this returns before they finish.
     */
    public synchronized static void syncBookmarks(Quavovel application) {
        List<Map<String, Object>> deleted_bookmarks = IoUtils.readDeletedBookmarksOnly(application);
        List<Map<String, Object>> new_bookmarks = IoUtils.readNewBookmarksOnly(application);
        // An exception thrown here skips both replays and propagates to the caller; in
        // syncBookmarksAsync it becomes the failure callback.
        getBookmarks(application);
        // syncBookmarks holds the class lock, so both setBookmarks threads wait until it returns.
        // Each then takes the lock and runs its own upload, in whichever order the threads get it.
        setBookmarks(application, deleted_bookmarks, false, null);
        setBookmarks(application, new_bookmarks, true, null);
    }

    /**
     * The thread runs syncBookmarks, under the same lock as the other syncs. The failure callback
     * passes no exception.
     */
    public synchronized static void syncBookmarksAsync(final Quavovel application, final OnCallback callback) {
        // The method lock is held only while the thread is started; the sync itself locks again
        // inside syncBookmarks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    syncBookmarks(application);
                    if(callback != null) {
                        // Success is posted once syncBookmarks returns, which can be before the
                        // two replay threads it started have finished.
                        callback.post(null, true, null);
                    }
                } catch (Exception e) {
                    if(callback != null) {
                        callback.post(null, false, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads the server list and overwrites local bookmarks. It returns quietly when offline or
     * when the user, event or cookie is missing; an HTTP error or a bad reply is thrown.
     */
    public static void getBookmarks(Quavovel application) {

        if(!IoUtils.isNetworkConnected(application)) {
            return;
        }

        try {
            // A non-positive user or event id and an absent or empty cookie return without an
            // error, so callers cannot tell these cases from a completed download.
            long ID_USER = application.getApplicationData().ID_USER();
            if(ID_USER <= 0) {
                return;
            }

            long ID_EVENTO = application.getApplicationData().ID_EVENTO();
            if(ID_EVENTO <= 0) {
                return;
            }

            String authCookie = Utility.loadUserPreference(application, "AUTH_COOKIE");
            if(authCookie == null || authCookie.isEmpty()) {
                return;
            }

            Response<LinkedTreeMap> resp = ServiceFactory.getService(TEST_HOST).getBookmarks(authCookie, ID_EVENTO, ID_USER).execute();
            if (resp.isSuccessful()) {
                LinkedTreeMap body = resp.body();
                // A reply with Success false or without Data leaves storage untouched and raises
                // nothing.
                if(body.containsKey("Success") && (boolean)body.get("Success")) {
                    if (body.containsKey("Data")) {
                        List<Map<String, Object>> bookmarks = new ArrayList<>();
                        ArrayList<Map> arr = (ArrayList<Map>) body.get("Data");
                        for(Map evt : arr) {
                            Map<String, Object> valuesMap = new HashMap<>();
                            EvtUserBookmarkType tp = EvtUserBookmarkType.fromValue(Math.round(Float.parseFloat(evt.get("ObjectType").toString())));
                            valuesMap.put("tipo", tp.toString());
                            valuesMap.put("id", Math.round(Double.parseDouble(evt.get("IdObject").toString())));
                            valuesMap.put("status", "ok");
                            bookmarks.add(valuesMap);
                        }
                        // This save replaces all local bookmarks, including "new" ones not yet
                        // sent, which is why syncBookmarks reads those first.
                        IoUtils.saveBookmarks(application, bookmarks);
                    }
                }
            } else {
                throw new Exception(resp.errorBody().string());
            }
        } catch (Exception ex) {
            // Every failure inside the try, HTTP errors included, reaches the caller wrapped in a
            // RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Adds (status "new") or removes one bookmark on a new thread, then uploads. The callback
     * reports success even when sync returns false, because that result is ignored.
     */
    public static void setBookmark(final Quavovel application, final EvtUserBookmarkType type, final String id, final boolean add, final OnCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local change waits for a running full sync, whose download would
                    // overwrite it.
                    synchronized (EvtUserBookmarkService.class) {
                        if(add) {
                            IoUtils.saveBookmark(application, type, id, "new");
                        } else {
                            IoUtils.deleteBookmark(application, type, id);
                        }
                    }
                    sync(application);
                    if(callback != null) {
                        callback.post(null, true, null);
                    }
                } catch (Exception e) {
                    if(callback != null) {
                        // Storage errors from the locked block reach here with their exception;
                        // upload failures inside sync's try are caught there instead.
                        callback.post(null, false, e);
                    }
                }
            }
        }).start();
    }

    /**
     * Applies add or remove to every map in the list within one hold of the lock, then makes a
     * single upload. Each map needs "id" and a "tipo" naming an EvtUserBookmarkType constant. A
     * bad entry throws, earlier entries stay written, and the callback receives that exception.
     */
    public static void setBookmarks(final Quavovel application, final List<Map<String, Object>> bookmarks, final boolean add, final OnCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (EvtUserBookmarkService.class) {
                        for (Map<String, Object> bookmark : bookmarks) {
                            String id = bookmark.get("id").toString();
                            EvtUserBookmarkType type = EvtUserBookmarkType.valueOf(bookmark.get("tipo").toString());
                            if(add) {
                                IoUtils.saveBookmark(application, type, id, "new");
                            } else {
                                IoUtils.deleteBookmark(application, type, id);
                            }
                        }
                    }
                    sync(application);
                    if(callback != null) {
                        callback.post(null, true, null);
                    }
                } catch (Exception e) {
                    if(callback != null) {
                        callback.post(null, false, e);
                    }
                }
            }
        }).start();
    }

}
