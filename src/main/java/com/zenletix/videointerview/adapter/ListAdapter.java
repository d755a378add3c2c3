/*
 * Backs a searchable list of reference-data names. getFilter's ValueFilter matches names against
 * typed text off the UI thread and swaps the shown list in publishResults, and getView draws each
 * name with the matched part in bold black. The constructor stores one list in both list and
 * secondList; filtering only reassigns list, so secondList stays the full source for every new
 * search. When fieldType is "skills", tapping a row toggles its membership in dataList, and each
 * bind recolours rows from that set.
 */
package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class ListAdapter extends ArrayAdapter<RefDataRes.Data> {
    /**
     * The rows currently shown. Each filter result replaces it, and getCount, getItem and the tap
     * handler read it.
     */
    public ArrayList<RefDataRes.Data> list;
	ValueFilter valueFilter;
	/**
	 * Unfiltered source that performFiltering searches; it is assigned only in the constructor.
	 */
	ArrayList<RefDataRes.Data> secondList;
	 private Context context;
	 /**
	  * Last published constraint, which getView matches case-insensitively to find the part of
	  * each name to bold.
	  */
	 String filterValue="";
	 String itemValue="";
	 /**
	  * Only the value "skills", in any case, turns on tap-to-select in getView.
	  */
	 String fieldType="";
	/**
	 * Holds the text view of the most recently bound row; every getView call overwrites it.
	 */
	TextView txtListName;

	 public static class ViewHolder {
	        TextView txtListName;
	    }

	 /**
	  * Items picked in skills mode. The set outlives filtering, so rows are recoloured from it on
	  * each bind. Whether a filtered copy matches a stored item depends on RefDataRes.Data's
	  * equality.
	  */
	 public  HashSet<RefDataRes.Data> dataList=new HashSet<RefDataRes.Data>();
	    public ListAdapter(Context context, ArrayList<RefDataRes.Data> list,String fieldType) 
	    {
	        // The base adapter gets the same list, but the getCount and getItem overrides below
	        // make list, not the base storage, decide what is shown.
	        super(context, R.layout.layout_list_item, list);
	        this.context = context;
	        this.list = list;
	        this.secondList = list;
	        this.fieldType=fieldType;

	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        View rowView = convertView;
	        ViewHolder holder = null;

	        try
	        {
	            // A null convertView means there is no recycled row, so one is inflated and its
	            // text view is cached in a ViewHolder tag. Recycled rows reuse that holder and
	            // skip findViewById.
	            if (rowView == null)
	            {
	                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                rowView = inflater.inflate(R.layout.layout_list_item, parent, false);
	                holder = new ViewHolder();
	                holder.txtListName = (TextView) rowView.findViewById(R.id.list_item_text);
	                rowView.setTag(holder);

	            }
	            else 
	            {
	                holder = (ViewHolder) rowView.getTag();
	            }
	            // The position tag lets the tap handler find which item of list this row shows.
	            holder.txtListName.setTag(position);
	            txtListName = holder.txtListName;
	            RefDataRes.Data item=list.get(position);
	            itemValue=item.getName();

	            // Case-insensitive search for the filter text inside the name. Filter "ja" and
	            // name "Java" give startPos 0 and endPos 2, so "Ja" is bolded; no match gives -1
	            // and plain text. With no filter, filterValue is empty, so startPos and endPos are
	            // both 0.
	            int startPos = itemValue.toLowerCase(Locale.US).indexOf(filterValue.toLowerCase(Locale.US));
	            int endPos = startPos + filterValue.length();
	            if (startPos != -1)
	            {
	                Spannable spannable = new SpannableString(itemValue);
	                // A colour state list with a single empty state set applies black in every
	                // view state.
	                ColorStateList blackColor = new ColorStateList(new int[][] { new int[] {}}, new int[] {Color.BLACK});
	                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blackColor, null);
	                spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                holder.txtListName.setText(spannable);
	            }
	              else 
	              {
	                  holder.txtListName.setText(itemValue);
	              }
	            if(	"skills".equalsIgnoreCase(fieldType))
	            {

	                final ViewHolder rowHolder=holder;
	                holder.txtListName.setOnClickListener(new View.OnClickListener() 
	                {

	                    @Override
	                    public void onClick(View view)
	                    {
	                        try
	                        {
	                            // Text colour stands for selection. Black means unselected, so the
	                            // tap selects; primary means selected, so the tap deselects. Any
	                            // other colour leaves the state unchanged.
	                            if(rowHolder.txtListName.getCurrentTextColor()== context.getResources().getColor(R.color.black))
	                            {
	                                rowHolder.txtListName.setTextColor(context.getResources().getColor(R.color.primary));
	                                rowHolder.txtListName.setTypeface(new CustomTextView(context).getTypeface(), Typeface.BOLD);
	                                // The item is looked up in the current list through the row's
	                                // position tag, so it is the item of the filtered view at tap
	                                // time.
	                                dataList.add(list.get((Integer)view.getTag()));
	                            }
	                            else if(rowHolder.txtListName.getCurrentTextColor()== context.getResources().getColor(R.color.primary))
	                            {
	                                rowHolder.txtListName.setTextColor(context.getResources().getColor(R.color.black));
	                                rowHolder.txtListName.setTypeface(new CustomTextView(context).getTypeface(), Typeface.NORMAL);
	                                dataList.remove(list.get((Integer)view.getTag()));
	                            }
	                            // Rebinding all rows reapplies colours from dataList below, which
	                            // keeps recycled rows in line with the set.
	                            notifyDataSetChanged();
	                        }
	                        catch (Exception e)
	                        {
	                            Crashlytics.logException(e);
	                        }
	                    }
	                });

	            }
	            // Both branches set colour and weight from dataList membership, overriding any
	            // colour a recycled row still carries.
	            if(dataList.contains(item))
	            {
	                holder.txtListName.setTextColor(context.getResources().getColor(R.color.primary));
	                holder.txtListName.setTypeface(new CustomTextView(context).getTypeface(), Typeface.BOLD);
	            }
	            else
	            {
	                holder.txtListName.setTextColor(context.getResources().getColor(R.color.black));
	                holder.txtListName.setTypeface(new CustomTextView(context).getTypeface(), Typeface.NORMAL);
	            }

	        }
	        catch (final Exception exc)
	        {
	            // A failure while binding is logged, and the row is still returned, possibly with
	            // stale content.
	            if(CommonUtil.isPrintDebug())
	            {
					exc.printStackTrace();
				}
	        	Crashlytics.logException(exc);

	        }
	        return rowView;
	    }

	    @Override
		public Filter getFilter() 
	    {
	        // Created lazily once and then reused, so all searches share one filter object.
	        if (valueFilter == null)
	        {
	            valueFilter = new ValueFilter();
	        }
	        return valueFilter;
	    }
	    private class ValueFilter extends Filter
	    {
	        /**
	         * Android's Filter runs this off the UI thread. It reads only secondList and returns
	         * the new contents without touching list.
	         */
	        protected FilterResults performFiltering(CharSequence constraint)
	        {
	        	FilterResults results =null;
	            try
	            {
	                results = new FilterResults();
	                String query=constraint != null ? constraint.toString() : "";
	                // Null or empty text returns secondList itself, which restores the full list.
	                // Otherwise it collects names that contain the text in any case; "an" keeps
	                // "Android" and "Angular" but not "Java".
	                if (constraint != null && constraint.length() > 0)
	                {
	                    ArrayList<RefDataRes.Data> filterList = new ArrayList<RefDataRes.Data>();
	                    for (int i = 0; i < secondList.size(); i++)
	                    {
	                        if (secondList.get(i).getName().toLowerCase().contains(query.toLowerCase()))
	                        {
	                        	// Each match becomes a new Data that takes only the code and name
	                        	// from the source item.
	                        	RefDataRes.Data item= new RefDataRes().new Data();
	                        	item.setCode(secondList.get(i).getCode());
	                        	item.setName(secondList.get(i).getName());
	                            filterList.add(item);
	                        }
	                    }
	                    results.count = filterList.size();
	                    results.values = filterList;
	                } 
	                else 
	                {
	                    results.count = secondList.size();
	                    results.values = secondList;
	                }
	            }
	            catch(Exception exc)
	            {
	            	Crashlytics.logException(exc);
	            }
	            return results;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) 
	        {
	            try
	            {
	                // An empty result marks the data invalid for attached views, and list is still
	                // replaced with the empty result below.
	                if (results.count == 0)
	                {
	                    notifyDataSetInvalidated();
	                }
	                // Only the displayed list is swapped. secondList is left unchanged for later
	                // searches.
	                // Kept so that getView can bold the matched part of each name.
	                filterValue=constraint != null ? constraint.toString() : "";
	                list = (ArrayList<RefDataRes.Data>) results.values;
	                notifyDataSetChanged();


	            }
	            catch(Exception exc)
	            {
	            	Crashlytics.logException(exc);
	            }
	        }
	    }
	    @Override
		public int getCount()
	    {
            // Counts the filtered list rather than the list handed to the base adapter.
            return list.size();
	    }

	    @Override
		public long getItemId(int position)
	    {
	        // Index of the first element equal to the item at position; for distinct items this
	        // equals position.
	        return list.indexOf(getItem(position));
	    }

	    @Override
		public RefDataRes.Data getItem(int position)
	    {
	        return list.get(position);
	    }

	    @Override
	    public void notifyDataSetChanged()
	    {
	        super.notifyDataSetChanged();
	    }
}
