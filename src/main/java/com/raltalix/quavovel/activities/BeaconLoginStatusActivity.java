/*
 * Shows the session named by the "idSessione" extra and whether the user is checked in to it by
 * beacon. The status appears as a text and as a green or red icon. The app's regular font is then
 * applied to the whole content view.
 */
package com.raltalix.quavovel.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.SessioneCheckin;

/**
 * Check-in status of the user for the session in the "idSessione" extra.
 */
public class BeaconLoginStatusActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_beacon_status);

        // A missing extra gives 0. If no active session matches the id, the name view keeps the
        // text from its layout.
        long idSessione = getIntent().getLongExtra("idSessione", 0);
        for (SessioneCheckin s : getApplicationData().getSessioniAttiveCheckinBeacon()) {
            if (s.getId() == idSessione) {
                ((TextView) findViewById(R.id.tvSessionName)).setText(s.getNome());
                break;
            }
        }

        boolean logged = getApplicationData().isBeaconLogged(idSessione);
        ((TextView) findViewById(R.id.tvStatus)).setText(logged ? R.string.checked_in : R.string.not_checked_in);
        ((ImageView) findViewById(R.id.ivStatus)).setImageResource(logged ? R.drawable.verde : R.drawable.red);

        // Changes only the typeface of each text view and keeps each view's bold or italic style.
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content), this);
    }
}
