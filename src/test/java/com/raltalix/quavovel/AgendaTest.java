/*
 * Robolectric tests of the agenda screen for object type 10, run on an event fetched with
 * downloadEvent before each screen opens. They cover the rows of the first day, opening an
 * appointment and sending a rating that the test server records, moving between days with Back and
 * Next or with date buttons in tabbed mode, the order of days, and searching.
 */
package com.raltalix.quavovel;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltalix.quavovel.activities.AgendaActivity;
import com.raltalix.quavovel.activities.MessaggioActivity;
import com.raltalix.quavovel.domain.models.Appuntamento;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 5: the agenda of type 10 (days 14, 15 and 16 May 2019) and its detail page. */
public class AgendaTest extends EdgeTestSupport {

    private AgendaActivity a;
    private ListView lv;

    private void openAgenda() throws Exception {
        downloadEvent();
        // The type id is passed as a long extra and "titolo" sets the header text checked below.
        a = open(AgendaActivity.class, new Intent().putExtra("IdTipoOggetto", 10L).putExtra("titolo", "Agenda"));
        lv = a.findViewById(R.id.lvAgenda);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String title(int i) {
        return ((Appuntamento) lv.getAdapter().getItem(i)).getTitolo();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void tapOpensDetailPageAndRatingReachesServer() throws Exception {
        openAgenda();
        assertEquals("Agenda", text(a.findViewById(R.id.tvTitolo)));
        // The first day has 11 appointments; row 1 is the 09:00 keynote.
        assertEquals(11, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("09:00", text(row.findViewById(R.id.tvOra)));
        assertEquals("Keynote di apertura", text(row.findViewById(R.id.tvTitoloAgenda)));

        // The click only starts the detail activity; nextActivity gives its intent, which the test
        // opens to drive that screen.
        lv.performItemClick(row, 1, 1);
        MessaggioActivity m = open(MessaggioActivity.class, nextActivity());
        assertEquals("Keynote di apertura", text(m.findViewById(R.id.tvSubject)));
        assertNotEquals("", text(m.findViewById(R.id.tvBody)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.llRating).getVisibility());
        RatingBar rb = m.findViewById(R.id.rbRating);
        assertEquals(5, rb.getNumStars());
        rb.setRating(4);
        m.findViewById(R.id.btnSendRating).performClick();
        // Sending the rating finishes asynchronously, so the test waits for the toast before
        // checking the server.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.rating_sent), ShadowToast.getTextOfLatestToast());
        JsonObject rating = server.ratings().get(0);
        // The rating reaches the server with the appointment id 502, the 4 stars set above and the
        // event id 1434.
        assertEquals(502, rating.get("IdAppuntamento").getAsLong());
        assertEquals(4, rating.get("Voto").getAsInt());
        assertEquals(1434, rating.get("IdEvento").getAsLong());
    }

    @Test
    public void backAndNextStopAtTheEnds() throws Exception {
        openAgenda();
        String first = text(a.findViewById(R.id.tvDataAgenda));
        // On the first day Back is hidden, and a click on it anyway leaves the date unchanged.
        assertEquals(View.GONE, shown(R.id.btnBackAgenda));
        assertEquals(View.VISIBLE, shown(R.id.btnNextAgenda));
        a.findViewById(R.id.btnBackAgenda).performClick();
        assertEquals(first, text(a.findViewById(R.id.tvDataAgenda)));

        a.findViewById(R.id.btnNextAgenda).performClick();
        assertEquals("Apertura seconda giornata", title(0));
        assertEquals(View.VISIBLE, shown(R.id.btnBackAgenda));
        // Day three is the last, so Next disappears there.
        a.findViewById(R.id.btnNextAgenda).performClick();
        assertEquals(View.GONE, shown(R.id.btnNextAgenda));
        // Clicking the hidden Next stays on day three, whose two rows end with "Chiusura lavori".
        a.findViewById(R.id.btnNextAgenda).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Chiusura lavori", title(1));

        a.findViewById(R.id.btnBackAgenda).performClick();
        // Two Back clicks go from day three to day one, whose first row is "Registrazione".
        a.findViewById(R.id.btnBackAgenda).performClick();
        assertEquals(first, text(a.findViewById(R.id.tvDataAgenda)));
        assertEquals("Registrazione", title(0));
    }

    /** Days run in date order, though "5/16/19" moved to "5/9/19" sorts last as text. */
    @Test
    public void daysInDateOrder() throws Exception {
        downloadEvent();
        // Moves every appointment of 16 May to 9 May in the downloaded content before the screen
        // opens.
        editContent("2019-05-16T", "2019-05-09T");
        a = open(AgendaActivity.class, new Intent().putExtra("IdTipoOggetto", 10L));
        lv = a.findViewById(R.id.lvAgenda);
        // The moved day now comes first, so its first appointment heads the list.
        assertEquals("Il bordo tra cinque anni", title(0));
    }

    @Test
    public void tabbedAgendaSwitchesDaysWithDateButtons() throws Exception {
        // Set before the screen opens so the activity is built in tabbed mode.
        app.getConfigConstants().TABBED_AGENDA = true;
        openAgenda();
        assertEquals(View.GONE, shown(R.id.rlAgendaBackAndNext));
        LinearLayout dates = a.findViewById(R.id.ll_dates);
        // One date button per day, three in all, labelled like "16 may".
        assertEquals(3, dates.getChildCount());
        assertEquals("16 may", ((TextView) dates.getChildAt(2)).getText().toString());
        // The colour of an unselected button (day two) is kept to compare the others with.
        int light = ((ColorDrawable) dates.getChildAt(1).getBackground()).getColor();

        dates.getChildAt(2).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Il bordo tra cinque anni", title(0));
        // The pressed button changes colour, and day one goes back to the unselected colour.
        assertNotEquals(light, ((ColorDrawable) dates.getChildAt(2).getBackground()).getColor());
        assertEquals(light, ((ColorDrawable) dates.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void searchShowsForBusyDayAndFilters() throws Exception {
        openAgenda();
        EditText search = a.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Three appointments of the first day match "sala b"; the filter runs asynchronously,
        // hence the wait.
        search.setText("sala b");
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("Sicurezza dei nodi", title(0));

        a.findViewById(R.id.btnNextAgenda).performClick();
        // On day two the search field is hidden and all of its three rows are listed.
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(3, lv.getAdapter().getCount());
    }
}
