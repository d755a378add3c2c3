/*
 * Builds navigation drawer rows from parallel arrays, pairing label array[i] with icon icons[i]. A
 * fresh row is inflated on every call. When hosted by MainActivity with a profile, the "Upload
 * Resume" row shows or hides a done marker based on the profile's resume URL.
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
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.util.CommonUtil;

public class DrawerArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] array;
	private final int[] icons;
	private ViewProfileModel viewProfileModel;

	public DrawerArrayAdapter(Context context, String[] array, int[] icons, ViewProfileModel viewProfileModel) {
		super(context, R.layout.drawer_list_item, array);
		this.context = context;
		this.array = array;
		this.icons = icons;
		this.viewProfileModel = viewProfileModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is ignored, so every call inflates and looks up a new row instead of reusing
		// one.
		View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		TextView txtLabel = (TextView) rowView.findViewById(R.id.drawerTextView);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.img_drawer_items);
		ImageView imgViewDone = (ImageView) rowView.findViewById(R.id.img_drawer_items_done);
		txtLabel.setText(array[position]);

		// icons is indexed by the same position as the labels, so it needs an entry for every
		// label.
		imgView.setImageResource(icons[position]);

		// Get viewResume status
		if (context instanceof MainActivity && viewProfileModel != null) {
			if (array[position].equals("Upload Resume")) {
				// The marker is shown only when CommonUtil.checkNull accepts the resume URL; all
				// other labels hide it.
				if(CommonUtil.checkNull(viewProfileModel.getResumeURL())){
					imgViewDone.setVisibility(View.VISIBLE);
				} else {
					imgViewDone.setVisibility(View.GONE);
				}
			} else {
				imgViewDone.setVisibility(View.GONE);
			}
		}
		

		return rowView;
	}
}
