/*
 * Tests the generic object list screen in the three modes its extras select: all objects of a
 * type, an explicit list of ids, and the user's bookmarks. Row ids are read from the adapter,
 * whose items are maps holding an Id. The bookmark tests log in, change bookmarks through
 * EvtUserBookmarkService and compare the local store read by IoUtils with what the server holds
 * for event 1434 and user 101. Some of these changes happen offline or after logout.
 */
package com.raltalix.quavovel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.quavovel.activities.OggettoListaActivity;
import com.raltalix.quavovel.activities.OptionsActivity;
import com.raltalix.quavovel.common.types.OnCallback;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkService;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkType;
import com.raltalix.quavovel.synchro.IoUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OggettoListaTest extends EdgeTestSupport {

    /**
     * A Long value is put as a long extra and any other value is cast to String, so values of
     * other types throw ClassCastException.
     */
    private OggettoListaActivity open(String key, Object value) {
        Intent i = new Intent(app, OggettoListaActivity.class);
        if (value instanceof Long) i.putExtra(key, (Long) value);
        else i.putExtra(key, (String) value);
        return open(OggettoListaActivity.class, i);
    }

    private static ListView list(OggettoListaActivity a) {
        // The list is the first child of the body layout, which the other helpers rely on.
        return (ListView) ((ViewGroup) a.findViewById(R.id.llOggettoListaBody)).getChildAt(0);
    }

    private static List<Long> ids(OggettoListaActivity a) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++)
            ids.add(((Number) ((Map<?, ?>) list(a).getAdapter().getItem(i)).get("Id")).longValue());
        return ids;
    }

    private void loginAnna() throws Exception {
        Utility.saveUserPreference(app, "USER", "anna");
        Utility.saveUserPreference(app, "PASSWORD", "anna2019");
        // The saved credentials are used for the server login, and the user id is then set
        // directly.
        IoUtils.login(app);
        app.getApplicationData().ID_USER(app, 101);
    }

    private List<Long> onServer() {
        List<Long> ids = new ArrayList<>();
        for (com.google.gson.JsonObject b : server.bookmarks(1434, 101)) ids.add(b.get("IdObject").getAsLong());
        return ids;
    }

    private void setBookmark(String id, boolean add) throws Exception {
        // The one-element array lets the anonymous callback report back; waitFor times out unless
        // the callback reports success.
        final boolean[] done = {false};
        EvtUserBookmarkService.setBookmark(app, EvtUserBookmarkType.Oggetto, id, add, new OnCallback() {
            @Override
            public void dispatch(Object o, boolean ok, Exception e) {
                done[0] = ok;
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void typeListSortedByItsFieldAndSearchable() throws Exception {
        downloadEvent();
        OggettoListaActivity a = open("IdTipoOggetto", 20L);
        assertEquals("Espositori", ((TextView) a.findViewById(R.id.tvTitoloList)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_image).getVisibility());
        // The twelve objects follow the type's sort field, not their ids.
        assertEquals(asList(2002L, 2007L, 2011L, 2005L, 2012L, 2009L, 2008L, 2004L, 2001L, 2010L, 2003L, 2006L), ids(a));
        ViewGroup fields = (ViewGroup) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.llDinamicRowFields);
        assertEquals("Acme Edge", ((TextView) fields.getChildAt(0)).getText().toString());
        assertEquals("3", ((TextView) fields.getChildAt(1)).getText().toString());
        // Each row shows exactly two field views, the first holding the object's name.
        assertEquals(2, fields.getChildCount());
        EditText search = (EditText) a.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("volta");
        // The filter is applied in the background, and "volta" matches only object 2003.
        waitFor(() -> ids(a).equals(asList(2003L)));
    }

    @Test
    public void sortRules() throws Exception {
        downloadEvent();
        // Directions are given in mixed case, and each one still sorts in the stated order.
        assertEquals(asList(2012L, 2002L, 2007L, 2004L, 2010L), sortBy("Stand", "asc").subList(0, 5));
        assertEquals(asList(2010L, 2008L, 2012L, 2005L, 2009L), sortBy("Apertura", "DESC").subList(0, 5));
        assertEquals(asList(2006L, 2003L, 2010L, 2001L), sortBy("Nome", "desc").subList(0, 4));
    }

    /** Flags field on the first object of type 20, as the content would, and opens the list. */
    private List<Long> sortBy(String field, String direction) {
        Map<String, Object> first = app.getApplicationData().findTipoOggetto(20).getOggetti().get(0);
        // The Nome flag is cleared first so that only the chosen field sorts; for Nome itself the
        // next put sets it back to true. The maps are edited in memory and take effect in the list
        // opened next.
        first.put("Nome@@ordineLista", false);
        first.put(field + "@@ordineLista", true);
        first.put(field + "@@tipoOrdinamento", direction);
        return ids(open("IdTipoOggetto", 20L));
    }

    @Test
    public void idList() throws Exception {
        downloadEvent();
        Intent i = new Intent(app, OggettoListaActivity.class).putExtra("idList", "2003,2007,2101").putExtra("titolo", "Da non perdere");
        OggettoListaActivity a = open(OggettoListaActivity.class, i);
        assertEquals("Da non perdere", ((TextView) a.findViewById(R.id.tvTitoloList)).getText().toString());
        // The ids keep the given order and include 2101, which is not of type 20; no search box is
        // shown in this mode.
        assertEquals(asList(2003L, 2007L, 2101L), ids(a));
        assertEquals(View.GONE, a.findViewById(R.id.etSearch).getVisibility());
    }

    @Test
    public void deleteBookmarkFromList() throws Exception {
        downloadEvent();
        loginAnna();
        List<Map<String, Object>> both = new ArrayList<>();
        for (String[] b : new String[][]{{"2001", "Oggetto"}, {"102", "ViewProfile"}}) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", b[0]);
            m.put("tipo", b[1]);
            both.add(m);
        }
        // Adds one object bookmark and one profile bookmark in a single call without a callback.
        EvtUserBookmarkService.setBookmarks(app, both, true, null);
        // Waits until the server holds both bookmarks and the second local entry has been marked
        // ok.
        waitFor(() -> onServer().size() == 2 && "ok".equals(IoUtils.readBookmarks(app, false).get(1).get("status")));
        // A repository bookmark is stored only locally with status new; it appears third in the
        // list with Id 0.
        IoUtils.saveBookmark(app, EvtUserBookmarkType.Repository, "8001", "new");

        OggettoListaActivity a = open("bookmarks", "1");
        assertEquals(asList(2001L, 102L, 0L), ids(a));
        ListView lv = list(a);
        // Long-clicking rows 0 and 2 selects them, which shows the delete bar and the selection
        // icon in row 2.
        for (int row : new int[]{0, 2})
            lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(row, null, lv), row, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llDelete).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.ivFaIcon).getVisibility());
        a.findViewById(R.id.ivDelete).performClick();
        // Deleting removes the selected bookmarks from the server and from the list, leaving only
        // the profile bookmark, also in the local store.
        waitFor(() -> onServer().equals(asList(102L)));
        assertEquals(asList(102L), ids(a));
        assertEquals(1, IoUtils.readBookmarks(app, false).size());
    }

    /** Without a repository, a node bookmark is looked up among the objects, and later bookmarks still follow. */
    @Test
    public void nodeBookmarkWithoutRepository() throws Exception {
        downloadEvent();
        // Renaming the Repository key leaves the content without a repository.
        editContent("\"Repository\"", "\"NoRepository\"");
        IoUtils.saveBookmark(app, EvtUserBookmarkType.Repository, "2003", "ok");
        IoUtils.saveBookmark(app, EvtUserBookmarkType.Oggetto, "2001", "ok");
        // The repository bookmark 2003 is found among the objects, and the object bookmark after
        // it is still listed, in the order saved.
        assertEquals(asList(2003L, 2001L), ids(open("bookmarks", "1")));
    }

    @Test
    public void bookmarkSyncedOnlyOnlineAndLoggedIn() throws Exception {
        downloadEvent();
        loginAnna();
        setBookmark("16777217", true);
        assertEquals(asList(16777217L), onServer());
        // The id is stored locally as a string and matches the one sent exactly.
        assertEquals("16777217", IoUtils.readBookmarks(app, false).get(0).get("id"));
        assertEquals("ok", IoUtils.readBookmarks(app, false).get(0).get("status"));

        // offline a removal and an addition stay local; the next full sync takes both to the server
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        setBookmark("16777217", false);
        setBookmark("2002", true);
        assertEquals(asList(16777217L), onServer());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The full sync sends both the offline removal and the offline addition, leaving only 2002
        // on the server.
        EvtUserBookmarkService.syncBookmarksAsync(app, null);
        waitFor(() -> onServer().equals(asList(2002L)));

        // logged out: kept locally, nothing reaches the server
        OptionsActivity.caseLogout(app, false);
        setBookmark("2003", true);
        assertEquals("new", IoUtils.readBookmarks(app, false).get(0).get("status"));
        assertEquals(asList(2002L), onServer());
    }
}
