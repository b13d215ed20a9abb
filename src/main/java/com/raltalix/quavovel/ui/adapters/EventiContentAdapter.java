/*
 * Binds events to rows with their name, date as dd/MM/yyyy (empty when missing) and an icon loaded
 * from the event's image address. Searching through the base adapter's filter matches the name
 * only, ignoring case.
 */
package com.raltalix.quavovel.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.Evento;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Event rows (name, date, icon), filterable on the name.
 */
public class EventiContentAdapter extends SearchableAdapter<Evento> {

    private final Activity activity;

    public EventiContentAdapter(Activity activity, int resource, List<Evento> items) {
        super(activity, resource, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent);
        // Every field is set on each bind, since the row may be a recycled one from another event.
        Evento e = getItem(position);
        ((TextView) row.findViewById(R.id.tvNomeEvento)).setText(e.getDenominazione());
        ((TextView) row.findViewById(R.id.tvDataEvento)).setText(e.getDataEvento() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(e.getDataEvento()));

        ImageView icon = (ImageView) row.findViewById(R.id.ivIconaEvento);
        if (e.getIconaEvento() != null && !e.getIconaEvento().isEmpty()) {
            // Universal Image Loader fetches the image asynchronously and sets it on this
            // ImageView when done.
            ImageLoader.getInstance().displayImage(e.getIconaEvento(), icon);
        } else {
            // Cancels a load still pending for the recycled row's earlier event, which could
            // otherwise replace the placeholder set next.
            ImageLoader.getInstance().cancelDisplayTask(icon);
            icon.setImageResource(R.drawable.ic_row);
        }
        Utility.setAppFont((ViewGroup) row, activity);
        return row;
    }

    @Override
    protected boolean matches(Evento item, String search) {
        // A null name never matches, because contains returns false for null text.
        return contains(item.getDenominazione(), search);
    }
}
