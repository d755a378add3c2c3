/*
 * Shows purchased codes in a list, one row per purchase with its code, organisation name, price,
 * creation date, status and job name. getView inflates a row only when no recycled view is
 * offered, caches the six text views in a ViewHolder tag, then fills them from the item at that
 * position.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.model.OrderHistoryRes;
import com.zenletix.videointerview.util.CommonUtil;

import java.util.ArrayList;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryRes.OrderHistory.PurchasedCodes> {
	MainActivity context;
	/**
	 * Scratch field that each getView overwrites with the current row's item before use; the
	 * initial instance, built through the nested inner classes, is never displayed.
	 */
	OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes= new OrderHistoryRes().new OrderHistory().new PurchasedCodes();
	ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> list;
    public OrderHistoryAdapter(MainActivity context, ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> list)
    {
        super(context, R.layout.layout_orders_list_item, list);
        this.context = context;
        this.list = list;

    }
    public static class ViewHolder {
        TextView txtPurchasedCode;
        TextView txtOrgName;
        TextView txtPrice;
        TextView txtCreatedTime;
        TextView txtJobName;
        TextView txtStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder holder = null;
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the returned row itself; parent
            // only supplies layout parameters.
            rowView = inflater.inflate(R.layout.layout_orders_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtPurchasedCode = (TextView) rowView.findViewById(R.id.txt_order_history_purchased_code);
            holder.txtOrgName = (TextView) rowView.findViewById(R.id.txt_order_history_org_name);
            holder.txtPrice = (TextView) rowView.findViewById(R.id.txt_order_history_price);
            holder.txtCreatedTime = (TextView) rowView.findViewById(R.id.txt_order_history_created_time);
            holder.txtJobName = (TextView) rowView.findViewById(R.id.txt_order_history_job_name);
            holder.txtStatus = (TextView) rowView.findViewById(R.id.txt_order_history_status);
            rowView.setTag(holder);
        }
        else {
            // A recycled row already carries its holder, so the six views are not looked up again.
            holder = (ViewHolder) rowView.getTag();
        }
         
        try
        {
        	purchasedCodes=list.get(position);
        	holder.txtPurchasedCode.setText(purchasedCodes.getCode());
        	// Concatenating with an empty string makes the argument a String whatever getPrice
        	// returns, so setText's CharSequence overload is used.
        	holder.txtPrice.setText(""+purchasedCodes.getPrice());
        	holder.txtOrgName.setText(purchasedCodes.getOrgName());
        	holder.txtCreatedTime.setText(CommonUtil.getDisplayableDate(purchasedCodes.getCreatedTime()));
        	holder.txtStatus.setText(purchasedCodes.getStatus());
        	holder.txtJobName.setText(purchasedCodes.getJobName());
        }
        catch (final Exception exc)
        {
        	// A failure on one field is logged and leaves the later fields of a recycled row
        	// unset, so they may still show an earlier purchase.
        	if(CommonUtil.isPrintDebug())
            {
				exc.printStackTrace();
			}
        	Crashlytics.logException(exc);
        }
        return rowView;
    }

 
   
}
