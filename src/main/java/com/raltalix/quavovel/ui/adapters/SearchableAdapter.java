package com.raltalix.quavovel.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows can be filtered by a search text, ignoring case; an empty text shows every
 * row again.
 */
abstract class SearchableAdapter<T> extends ArrayAdapter<T> {

    /** Every row, also those hidden by the filter. */
    protected final List<T> allItems;
    private final int resource;
    private Filter filter;

    SearchableAdapter(Context context, int resource, List<T> items) {
        // The shown list and allItems are separate copies. Filtering clears the shown list, so it
        // must not share storage with allItems or with the caller's list.
        super(context, resource, new ArrayList<>(items));
        this.allItems = new ArrayList<>(items);
        this.resource = resource;
    }

    /** The recycled row when there is one, else a new row from the adapter's layout. */
    protected View row(View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
    }

    /** Whether the row shows the (lower-case, trimmed) search text. */
    protected abstract boolean matches(T item, String search);

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint is treated like empty text and shows every row.
                    String search = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<T> found = new ArrayList<>();
                    // performFiltering runs on a worker thread. Iterating a copy keeps a
                    // concurrent deleteItem from breaking the loop.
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
                    // Notifying is off, so clear and addAll do not each redraw. ArrayAdapter turns
                    // it back on in notifyDataSetChanged.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    static boolean contains(String text, String search) {
        // A null text never matches. The caller must pass search already lower-case.
        return text != null && text.toLowerCase().contains(search);
    }
}
