/*
 * Suggestion adapter whose filter matches the typed text anywhere in an item, ignoring case. The
 * full list stays in toate and is never changed. Each filter run scans toate, and publishResults
 * replaces the adapter's own shown copy with the matches.
 */
package ro.talvirix.pontajegnatia;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter whose filter keeps the items that contain the typed text anywhere, not only
 * those that start with it.
 */
public class ArrayAdapterContains extends ArrayAdapter<String> {
    private final List<String> toate;

    public ArrayAdapterContains(Context context, int resource, ArrayList<String> items) {
        // The adapter gets its own copy because publishResults clears it; passing items itself
        // would empty toate, and every later search would then find nothing.
        super(context, resource, new ArrayList<String>(items));
        toate = items;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> gasite = new ArrayList<String>();
                // A null constraint becomes the empty string, which every item contains, so all
                // items are shown; typing 200 keeps WO-2002.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                for (String item : toate) {
                    if (item.toLowerCase().contains(text)) {
                        gasite.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = gasite;
                results.count = gasite.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<String>) results.values);
            }
        };
    }
}
