package com.raltalix.quavovel.activities;

import android.app.Activity;
import android.content.Context;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.Utility;

/**
 * Options screen; here only its logout action is used.
 */
public class OptionsActivity extends Activity {

    /**
     * Forgets the logged user (cookie, credentials, id) and, with withEventChange, the chosen
     * event too.
     */
    public static void caseLogout(Context ctx, boolean withEventChange) {
        Quavovel app = (Quavovel) ctx.getApplicationContext();
        app.getPrefHelper().authCookie("");
        Utility.saveUserPreference(ctx, "USER", null);
        Utility.saveUserPreference(ctx, "PASSWORD", null);
        app.getApplicationData().ID_USER(ctx, 0);
        // The credentials and user id are cleared before onLogoutAction runs. With an event change
        // the event id becomes 0, which SplashActivity.start reads as no event chosen.
        app.onLogoutAction();
        if (withEventChange) {
            app.onChangeEventAction(false);
            app.getApplicationData().ID_EVENTO(ctx, 0);
        }
    }
}
