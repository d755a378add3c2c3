/*
 * Supplies suggestions from a list of strings, filtering them by case-insensitive substring and
 * drawing the matched part of each row in bold black. Each query builds a new match list from
 * secondList, which keeps the list given to the constructor. publishResults swaps that match list
 * into list and stores the query in filterValue. getView, getCount, getItem and getItemId all read
 * list, so after each filter pass the rows show only the matches.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.util.CommonUtil;

import java.util.ArrayList;
import java.util.Locale;

public class TextSuggestionAdapter extends ArrayAdapter<String> {

    /**
     * The last query published by the filter, used by getView to find the part of each item to
     * bold; empty until the first filter pass.
     */
    String filterValue = "";
    String itemValue = "";
    public ArrayList<String> list;
    ValueFilter valueFilter;
    private Context context;
    /**
     * Keeps the unfiltered list so each query searches all entries and not just the previous
     * matches.
     */
    ArrayList<String> secondList;

    public TextSuggestionAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.layout_list_item, list);
        this.context = context;
        this.list = list;
        this.secondList = list;
    }

    public static class ViewHolder {
        TextView txtListName;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_list_item, parent, false);

            holder = new ViewHolder();
            holder.txtListName = (TextView) rowView.findViewById(R.id.list_item_text);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.txtListName.setTag(position);

        try {
            itemValue = list.get(position);


            // Example: item "Java Developer" with filter "dev" gives a start of 5 and an end of 5
            // + 3 = 8, so "Dev" is drawn bold; when the filter is not found, indexOf gives -1 and
            // the item is shown as plain text.
            int startlocation = itemValue.toLowerCase(Locale.US).indexOf(filterValue.toLowerCase(Locale.US));
            startlocation = Math.min(startlocation, itemValue.length());
            int endlocation = Math.min(startlocation + filterValue.length(), itemValue.length());

            if (startlocation == -1) {
                holder.txtListName.setText(itemValue);
            } else {
                Spannable highlighted = new SpannableString(itemValue);
                // A single empty state set matches every state, so the bold part stays black
                // whether the row is pressed, selected or neither.
                ColorStateList blackColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                        Color.BLACK
                }
                );
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blackColor, null);
                highlighted.setSpan(highlightSpan, startlocation, endlocation, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.txtListName.setText(highlighted);

            }


        } catch (Exception e) {
            // Any exception while binding is printed only when debug printing is on, is always
            // sent to Crashlytics, and the row is still returned.
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return rowView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and then reused, so every query goes through the
        // same instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();


            // Filter runs this method on a worker thread; a null or empty query returns the
            // original list itself rather than a copy.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<String> dataList = new ArrayList<>();

                for (int i = 0; i < secondList.size(); i++) {

                    if (secondList.get(i) != null) {
                        // Matching is a case-insensitive substring test, so "an" matches both
                        // "Android" and "Angular"; null entries are skipped.
                        if (secondList.get(i).toLowerCase().contains(constraint.toString().toLowerCase())) {

                            String data = secondList.get(i);

                            dataList.add(data);
                        }
                    }
                }

                results.count = dataList.size();
                results.values = dataList;
            } else {
                results.count = secondList.size();
                results.values = secondList;
            }

            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, observers are first told the data is invalid, and the empty list is
            // still installed below, so getCount then returns zero.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            }

            // Written on the UI thread together with the list and read in getView; a null
            // constraint counts as empty.
            filterValue = constraint != null ? constraint.toString() : "";
            list = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index of an equal string in list, so duplicate entries share the id
        // of their first occurrence.
        return list.indexOf(getItem(position));
    }

    @Override
    public int getCount() {
        // Reads the filtered list rather than the superclass's storage, so the row count follows
        // the latest query.
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
