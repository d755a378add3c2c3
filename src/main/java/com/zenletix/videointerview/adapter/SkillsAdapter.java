/*
 * Shows the selected skill entries as removable rows, each with a name and a close icon. getView
 * reuses rows through a ViewHolder tag. The close icon's listener removes the entry from the list
 * given to the constructor and refreshes the view, so the caller's list shrinks as well.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.RefDataRes;

import java.util.ArrayList;

public class SkillsAdapter extends ArrayAdapter<RefDataRes.Data> {

    Context context;
    public ArrayList<RefDataRes.Data> list;

    public SkillsAdapter(Context context, ArrayList<RefDataRes.Data> objects) {
        super(context, R.layout.layout_skills_item, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_skills_item, parent, false);

            holder = new ViewHolder();
            holder.txtView = (TextView) rowView.findViewById(R.id.txt_skills_name);
            holder.imgClose = (ImageView) rowView.findViewById(R.id.img_skills_close);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // set tag
        holder.imgClose.setTag(position);

        final RefDataRes.Data data = list.get(position);

        holder.txtView.setText(data.getName());

        final ViewHolder clickHolder = holder;
        holder.imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag at click time rather than captured, so a click
                // removes the item the row shows now; for example, after row 0 is removed, the row
                // that moves up is rebound with tag 0.
                int pos = (int) clickHolder.imgClose.getTag();

                // remove from the list of selected items
                list.remove(pos);
                notifyDataSetChanged();
            }
        });


        return rowView;
    }

    public static class ViewHolder {
        ImageView imgClose;
        TextView txtView;
    }
}
