/*
 * Shows items stored as maps, where keys ending in "@@preview", "@@invisible" or "@@titolo" are
 * boolean flags for the plain key before them. Each bind rebuilds the row's text views from those
 * flags. The selected items are kept in a list of maps, so the check icon follows the item, not
 * the recycled row. deleteItem removes matching rows from both the full list and the shown list,
 * so a later search cannot bring them back.
 */
package com.raltalix.quavovel.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.R;
import com.raltalix.quavovel.ThemeSettings;
import com.raltalix.quavovel.Utility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of objects held as maps: one text per field flagged "@@preview" (and not "@@invisible"),
 * the "@@titolo" field in bold; filterable on those texts, rows removable by id.
 */
public class TypefacedDynamicAdapter extends SearchableAdapter<Map<String, Object>> {

    private final Activity activity;
    private final boolean showImage;
    /**
     * contains on this list compares maps with equals, so by content: two items with the same
     * entries are both shown as selected.
     */
    private final List<Map<String, Object>> selected = new ArrayList<>();

    public TypefacedDynamicAdapter(Activity activity, List<Map<String, Object>> items, boolean showImage) {
        super(activity, R.layout.com_raltalix_dynamic_row, items);
        this.activity = activity;
        this.showImage = showImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent);
        Map<String, Object> item = getItem(position);
        Quavovel app = (Quavovel) activity.getApplicationContext();

        // A recycled row may carry another item's fields and selection mark: the mark follows the item.
        LinearLayout fields = (LinearLayout) row.findViewById(R.id.llDinamicRowFields);
        // Old text views from an earlier bind are dropped before this item's fields are added.
        fields.removeAllViews();
        for (String field : shownFields(item)) {
            TextView tv = new TextView(activity);
            tv.setText(text(item.get(field)));
            tv.setTextColor(ThemeSettings.Cell.textColor(app));
            // Only a Boolean TRUE flag makes the text bold; a string "true" does not.
            if (Boolean.TRUE.equals(item.get(field + "@@titolo"))) {
                tv.setTypeface(null, Typeface.BOLD);
            }
            fields.addView(tv);
        }
        boolean selected = this.selected.contains(item);
        // The image area appears when the adapter was built with showImage or the row is selected;
        // selection swaps the row image for the check icon in the two lines below.
        row.findViewById(R.id.rlivDinamicRow).setVisibility(showImage || selected ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.ivDinamicRow).setVisibility(selected ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.ivFaIcon).setVisibility(selected ? View.VISIBLE : View.GONE);
        row.setBackground(ThemeSettings.Cell.getBackgroundDrawable(app));
        Utility.setAppFont((ViewGroup) row, activity);
        return row;
    }

    /** Marks the item's row as selected (long press), so it keeps its check mark when bound again. */
    public void select(Map<String, Object> item) {
        selected.add(item);
    }

    private static List<String> shownFields(Map<String, Object> item) {
        List<String> fields = new ArrayList<>();
        // Fields appear in the map's key order, so an insertion-ordered map keeps the order the
        // fields were read in.
        for (String key : item.keySet()) {
            // Keys containing "@@" are flags, not fields, and null values are skipped. A field
            // needs a TRUE preview flag, and a TRUE invisible flag overrides it:
            // {"Nome":"A","Nome@@preview":true,"Nome@@invisible":true} shows nothing.
            if (!key.contains("@@") && item.get(key) != null
                    && Boolean.TRUE.equals(item.get(key + "@@preview"))
                    && !Boolean.TRUE.equals(item.get(key + "@@invisible"))) {
                fields.add(key);
            }
        }
        return fields;
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            // Dates are shown as dd/MM/yyyy HH:mm; any other value goes through String.valueOf, so
            // a Double 2001.0 shows as "2001.0".
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format((Date) value);
        }
        return String.valueOf(value);
    }

    /** Removes the rows whose "Id" (or repository "fabipdf") equals id. */
    public void deleteItem(String id) {
        // The full list is trimmed first, so a filter run afterwards cannot bring the deleted rows
        // back.
        for (Iterator<Map<String, Object>> it = allItems.iterator(); it.hasNext(); ) {
            if (hasId(it.next(), id)) {
                it.remove();
            }
        }
        // Walking the shown rows from the end keeps the indices still to be checked unchanged
        // after each remove.
        for (int i = getCount() - 1; i >= 0; i--) {
            if (hasId(getItem(i), id)) {
                remove(getItem(i));
            }
        }
    }

    private static boolean hasId(Map<String, Object> item, String id) {
        // A row matches on either key, so one id can remove rows of both kinds.
        return sameValue(item.get("Id"), id) || sameValue(item.get("fabipdf"), id);
    }

    /** Text equality, or numeric equality so that 2001, 2001.0 and "2001" match. */
    private static boolean sameValue(Object value, String id) {
        if (value == null || id == null) {
            return false;
        }
        // Equal text needs no number parsing.
        if (value.toString().equals(id)) {
            return true;
        }
        try {
            // compareTo ignores scale, so "2001.0" and "2001" compare equal where
            // BigDecimal.equals would not; text that is not a number throws and counts as no
            // match.
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(id)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected boolean matches(Map<String, Object> item, String search) {
        for (String field : shownFields(item)) {
            // Searches the same formatted text the row shows, so a date matches on its dd/MM/yyyy
            // HH:mm form.
            if (text(item.get(field)).toLowerCase().contains(search)) {
                return true;
            }
        }
        return false;
    }
}
