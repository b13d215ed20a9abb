/*
 * Binds one day's appointments to rows showing the start time as HH:mm in the device locale and
 * the title, falling back to the text when the title is null. Each bind also applies the cell
 * theme and app font, and the base adapter's filter keeps rows whose title or text contains the
 * search.
 */
package com.raltalix.quavovel.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;
import com.raltalix.quavovel.domain.models.Appuntamento;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Agenda rows (time and title) of one day, filterable on title and text.
 */
public class AgendaListContentAdapter extends SearchableAdapter<Appuntamento> {

    private final Quavovel app;
    private final Activity activity;

    public AgendaListContentAdapter(Quavovel app, int resource, List<Appuntamento> items, Activity activity, Handler handler) {
        super(activity, resource, items);
        this.app = app;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one, so every field below is set again on
        // each bind.
        View row = row(convertView, parent);
        Appuntamento a = getItem(position);
        ((TextView) row.findViewById(R.id.tvOra)).setText(
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(a.getDataOra().getTime()));
        ((TextView) row.findViewById(R.id.tvTitoloAgenda)).setText(a.getTitolo() != null ? a.getTitolo() : a.getTesto());

        // Background, text colour and font are applied on every bind because a recycled row may
        // have been styled before.
        row.setBackground(ThemeSettings.Cell.getBackgroundDrawable(app));
        Utility.setViewGroupTextColor((ViewGroup) row, ThemeSettings.Cell.textColor(app));
        Utility.setAppFont((ViewGroup) row, activity);
        return row;
    }

    @Override
    protected boolean matches(Appuntamento item, String search) {
        // contains is null-safe, so an appointment without a title can still match on its text;
        // search arrives already trimmed and lower-cased.
        return contains(item.getTitolo(), search) || contains(item.getTesto(), search);
    }
}
