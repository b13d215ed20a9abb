package com.raltalix.quavovel.ui.adapters;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters an adapter's rows by a search text, ignoring case; an empty text shows every row again.
 */
abstract class SearchFilter<T> extends Filter {

    private final ArrayAdapter<T> adapter;
    /** Every row, also those hidden by the filter. */
    private final List<T> allItems;

    SearchFilter(ArrayAdapter<T> adapter, List<T> allItems) {
        this.adapter = adapter;
        this.allItems = allItems;
    }

    /** Whether the row shows the (lower-case, trimmed) search text. */
    protected abstract boolean matches(T item, String search);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String search = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        List<T> found = new ArrayList<>();
        for (T item : new ArrayList<>(allItems)) {
            if (search.isEmpty() || matches(item, search)) {
                found.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll((List<T>) results.values);
        adapter.notifyDataSetChanged();
    }

    static boolean contains(String text, String search) {
        return text != null && text.toLowerCase().contains(search);
    }
}
