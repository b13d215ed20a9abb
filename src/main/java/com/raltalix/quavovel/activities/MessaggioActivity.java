/*
 * Shows a subject and an HTML body passed as extras, with the body's links clickable. When the
 * intent carries "idAppuntamento", it also shows a rating bar and sends the chosen score for that
 * appointment on a background thread. The outcome is shown as a toast on the UI thread, and the
 * screen stays open either way.
 */
package com.raltalix.quavovel.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.domain.models.Valutazione;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * A message or detail page: "subject" and HTML "body"; with "idAppuntamento" the appointment can
 * be rated.
 */
public class MessaggioActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_messaggio);

        ((TextView) findViewById(R.id.tvSubject)).setText(getIntent().getStringExtra("subject"));

        TextView tvBody = (TextView) findViewById(R.id.tvBody);
        String body = getIntent().getStringExtra("body");
        if (body != null) {
            // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its
            // links respond to taps.
            tvBody.setText(Html.fromHtml(body));
            tvBody.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Tested with hasExtra rather than by value, so an appointment id of 0 still shows the
        // rating controls.
        if (getIntent().hasExtra("idAppuntamento")) {
            final long idAppuntamento = getIntent().getLongExtra("idAppuntamento", 0);
            final RatingBar rbRating = (RatingBar) findViewById(R.id.rbRating);
            // The star count comes from the configured maximum, truncated to int; a step of 1
            // keeps ratings to whole stars.
            rbRating.setNumStars((int) getConfigConstants().MAX_RATING);
            rbRating.setStepSize(1);
            findViewById(R.id.llRating).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnSendRating)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Math.round turns the float rating into the int score, for example 3.0f
                    // becomes 3.
                    sendRating(idAppuntamento, Math.round(rbRating.getRating()));
                }
            });
        }
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content), this);
    }

    private void sendRating(final long idAppuntamento, final int voto) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    List<Valutazione> rates = new ArrayList<>();
                    rates.add(new Valutazione(getQuavovelContext(), idAppuntamento, voto));
                    // The cookie stored at login authenticates the request; after logout it is "".
                    String cookie = getQuavovelContext().getPrefHelper().authCookie();
                    Response<Object> response = ServiceFactory.getService().sendRates(cookie, rates).execute();
                    Object body = response.body();
                    // Counts as sent only when the HTTP call succeeded and the body is a Map whose
                    // "Success" entry equals Boolean.TRUE; any other shape is reported as a
                    // failure.
                    sent = response.isSuccessful() && body instanceof Map
                            && Boolean.TRUE.equals(((Map<?, ?>) body).get("Success"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showToast(MessaggioActivity.this, getString(ok ? R.string.rating_sent : R.string.rating_failed));
                    }
                });
            }
        }).start();
    }
}
