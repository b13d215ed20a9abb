/*
 * Base activity for the app's screens. It gives subclasses typed access to the application object,
 * its data and its configuration. It also overrides setContentView, so every subclass that sets
 * its layout by resource id gets the back button and header handling right after inflation, with
 * no extra call.
 */
package com.raltalix.quavovel.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.raltalix.quavovel.ConfigConstants;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.application.ApplicationData_V2;

/**
 * Base of the app's screens: access to the application objects, a layout's back_button goes back
 * and, when showHeaderImage() says so, its header_image shows the customer header.
 */
public abstract class DeaActivity extends Activity {

    /**
     * Casts the application context, so it works only while the app's Application class is
     * Quavovel; otherwise the cast throws ClassCastException.
     */
    public Quavovel getQuavovelContext() {
        return (Quavovel) getApplicationContext();
    }

    public ApplicationData_V2 getApplicationData() {
        return getQuavovelContext().getApplicationData();
    }

    public ConfigConstants getConfigConstants() {
        return getQuavovelContext().getConfigConstants();
    }

    /**
     * Subclasses return true to fill and show the header image; by default the header view is left
     * as the layout defines it.
     */
    public boolean showHeaderImage() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, or findViewById below returns null and neither view
        // is wired.
        super.setContentView(layoutResID);

        View back = findViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        View header = findViewById(R.id.header_image);
        // The instanceof test is also false for a null view, so layouts without a header_image
        // skip this step.
        if (showHeaderImage() && header instanceof ImageView) {
            ((ImageView) header).setImageResource(R.drawable.customer_header);
            header.setVisibility(View.VISIBLE);
        }
    }
}
