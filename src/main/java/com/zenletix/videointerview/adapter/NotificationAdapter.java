package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.NotificationRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows notifications with message, time and image. Unread ones get a grey background.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationRes.Response.Notifications> {
	Context context;
	NotificationRes.Response.Notifications notificationModel=null;
	ArrayList<NotificationRes.Response.Notifications> list;
    public NotificationAdapter(Context context, ArrayList<NotificationRes.Response.Notifications> list)
    {
        super(context, R.layout.layout_notification_list, list);
        this.context = context;
        this.list = list;

    }
    public static class ViewHolder {
        TextView txtNotifMsg;
        TextView txtNotifTime;
        ImageView imgNotifURL;
        RelativeLayout relativeLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder holder = null;
        // The row is inflated only when there is no recycled view. The holder caches the view
        // lookups.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_notification_list, parent, false);
            holder = new ViewHolder();
            holder.txtNotifMsg = (TextView) rowView.findViewById(R.id.txt_notif_msg);
            holder.imgNotifURL = (ImageView) rowView.findViewById(R.id.img_notifiaction);
            holder.relativeLayout = (RelativeLayout) rowView.findViewById(R.id.relative_notification_main);
            holder.txtNotifTime = (TextView) rowView.findViewById(R.id.txt_notif_time);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }
        // Set on every bind so a recycled row carries its current position.
        holder.imgNotifURL.setTag(position);
        holder.relativeLayout.setTag(position);
        try
        {
            notificationModel=list.get(position);
           // The background is set in both branches so a recycled row does not keep the previous
           // item's read state.
           if(notificationModel.isReadMsg())
           {
        	   holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
           } 
           else
           {
        	   holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.grey_notification_unread));
           }
            holder.txtNotifMsg.setText(notificationModel.getMessage());

            // When CommonUtil.checkNull accepts the URL, Picasso loads the image with the portrait
            // placeholder shown meanwhile. Otherwise the placeholder is set directly, replacing
            // any image left from an earlier row.
            if(CommonUtil.checkNull(notificationModel.getImageURL())){
                Picasso.with(context).load(notificationModel.getImageURL()).placeholder(R.drawable.img_placeholder_portrait).into(holder.imgNotifURL);
            }else{
                holder.imgNotifURL.setImageDrawable(context.getResources().getDrawable(R.drawable.img_placeholder_portrait));
            }

            holder.txtNotifTime.setText(CommonUtil.convertLongToDisplayableString(notificationModel.getTime()));
        }
        catch (final Exception exc)
        {
            if(CommonUtil.isPrintDebug())
            {
				exc.printStackTrace();
			}
        	Crashlytics.logException(exc);

        }

        return rowView;
    }

}
