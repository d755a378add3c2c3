/*
 * Shows one row per string in the given list, writing the string at each position into the text
 * view of an inflated country-list row. When the list hands back an old row for reuse, the row's
 * ViewHolder is read from its tag, so only new rows pay for inflation and the view lookup.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenletix.videointerview.R;

import java.util.ArrayList;

public class CountryCodeListAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> countryName;

    public CountryCodeListAdapter(Context context, ArrayList<String> countryName) {
        this.context = context;
        this.countryName = countryName;
    }

    @Override
    public int getCount() {
        // The list is held by reference from the constructor, so additions or removals the caller
        // makes to it change this count.
        return countryName.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            // Get new view (inflate)
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_country_list, parent, false);
            // Configure view holder
            holder = new ViewHolder();
            holder.txtCountryName = (TextView) rowView.findViewById(R.id.txt_country_name);

            // Storing the holder in the tag is what lets the reuse branch recover the cached
            // TextView without calling findViewById again.
            rowView.setTag(holder);
        } else {
            // Reuse existing view
            holder = (ViewHolder) rowView.getTag();

        }

        // Reused rows are always rewritten here, so no text from a row's previous position
        // survives.
        holder.txtCountryName.setText(countryName.get(position));


        return rowView;
    }

    public static class ViewHolder {
        TextView txtCountryName;
    }
}
