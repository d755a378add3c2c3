/*
 * Binds each referral record to a row of the layout_my_refers layout for a list view, showing the
 * referred person's name, a formatted date and an organisation name. getView inflates a row only
 * when no recycled view is given, and caches the three text views in a ViewHolder stored as the
 * row's tag so later rebinds skip the lookups.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.RewardsRes;
import com.zenletix.videointerview.util.CommonUtil;

import java.util.ArrayList;

public class ReferralsAdapter extends ArrayAdapter<RewardsRes.Refers> {

    Context context;
    ArrayList<RewardsRes.Refers> refers;

    public ReferralsAdapter(Context context, ArrayList<RewardsRes.Refers> refers) {
        super(context, R.layout.layout_my_refers, refers);
        this.context = context;
        this.refers = refers;
    }

    @Override
    public int getCount() {
        // Counts the same list that was handed to the superclass, so adding or removing entries in
        // it changes the row count once notifyDataSetChanged is called.
        return refers.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_my_refers, parent, false);

            holder = new ViewHolder();
            holder.txtName = (TextView) rowView.findViewById(R.id.txt_my_refer_name);
            holder.txtDate = (TextView) rowView.findViewById(R.id.txt_my_refer_date);
            holder.txtOrgName = (TextView) rowView.findViewById(R.id.txt_my_refer_org_name);
            rowView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above, so the cast holds
            // as long as this adapter is the only one supplying these rows.
            holder = (ViewHolder) rowView.getTag();
        }

        RewardsRes.Refers refdata = refers.get(position);

        //name
        if (refdata.getFirstName() != null && refdata.getLastName() != null) {
            // The name is set only when both parts are present; otherwise the name is cleared so a
            // recycled row shows no earlier text.
            holder.txtName.setText(refdata.getFirstName() + " " + refdata.getLastName());
        } else {
            holder.txtName.setText("");
        }

        //date
        if (refdata.getDate() != null) {
            // The raw date goes through CommonUtil.getDisplayableDate before it is shown, so the
            // row never shows the stored form.
            holder.txtDate.setText(CommonUtil.getDisplayableDate(refdata.getDate()));
        }

        //organisation
        if (refdata.getOrgName() != null) {
            holder.txtOrgName.setText(refdata.getOrgName());
        }

        return rowView;
    }

    /**
     * Holds the row's text views so each rebind writes to them directly instead of searching the
     * view tree again.
     */
    public static class ViewHolder {
        TextView txtName;
        TextView txtDate;
        TextView txtOrgName;
    }
}
