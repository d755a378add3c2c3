/*
 * Shows a filterable, checkable list of Item rows with a name, a detail line and a checkbox. Two
 * lists are kept: data, the caller's list, which is displayed and rewritten by filter, and
 * arraylist, a snapshot taken at construction that each filter starts from. Check state lives on
 * each Item. setCheckBox writes it and refreshes the list, and getView copies it to both the row's
 * CheckBox and the parent ListView's checked state.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.Item;

import java.util.ArrayList;
import java.util.Locale;

public class ItemSelectedAdapter extends BaseAdapter {
    private Context activity;
    private View vi;
    private ArrayList<Item> data;
    /**
     * The snapshot is the only source for filter, so items added to data after construction
     * disappear on the next filter call.
     */
    private ArrayList<Item> arraylist;
    private static LayoutInflater inflater = null;
    private ViewHolder viewHolder;

    public class ViewHolder {
        CheckBox checkBox;
        TextView name, detail;
    }

    public ItemSelectedAdapter(Context a, ArrayList<Item> d) {
        activity = a;
        data = d;
        arraylist = new ArrayList<>();
        arraylist.addAll(data);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the position itself rather than the Item; callers read items through
        // getAllData().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        vi = view;
        final int pos = i;
        Item items = data.get(pos);

        if (view == null) {
            vi = inflater.inflate(R.layout.layout_contacts_items, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) vi.findViewById(R.id.check_contacts);
            viewHolder.name = (TextView) vi.findViewById(R.id.contact_name);
            viewHolder.detail = (TextView) vi.findViewById(R.id.contact_number_email);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(items.getName());
        viewHolder.detail.setText(items.getDetail());
        // viewGroup is cast to ListView, so the adapter must be attached to a ListView or this
        // throws ClassCastException.
        if (items.isCheckbox()) {
            ((ListView) viewGroup).setItemChecked(i, true);
            viewHolder.checkBox.setChecked(true);
        } else {
            ((ListView) viewGroup).setItemChecked(i, false);
            viewHolder.checkBox.setChecked(false);
        }
        return vi;
    }

    public ArrayList<Item> getAllData() {
        return data;
    }

    /**
     * The position refers to the currently displayed, possibly filtered, data list.
     * notifyDataSetChanged makes getView push the new state to the checkbox and the ListView.
     */
    public Item setCheckBox(int position, int index, boolean checkBoxCheck) {
        Item items = data.get(position);
        items.setCheckbox(checkBoxCheck);
        this.notifyDataSetChanged();
        return items;
    }

    // Filter items by name
    public void filter(String charText) {
        // Both the query and each name are lowercased with the default locale, so matching ignores
        // case; for example, "ale" matches "Sales Team".
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();
        // An empty query restores every item from the snapshot, undoing any earlier filter.
        if (charText.length() == 0) {
            data.addAll(arraylist);
        } else {
            for (Item wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
