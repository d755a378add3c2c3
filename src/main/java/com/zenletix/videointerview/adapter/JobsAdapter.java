/*
 * Renders job listings as rows with company, title, location, salary, logo, premium badge, paid or
 * free pricing and a favourite toggle. Tapping the toggle flips the row at once, updates the item
 * and posts an "updateFavouriteJobs" request through BackendTask; favouriting also sends a
 * MoEngage and an analytics event. When built with a MyFavouritesFragment, a non-cancelable
 * progress dialog opens for each request and stays up until dismissProgressDialog is called. In
 * favourites mode, every row shows as favourited, and unfavouriting removes that row from the
 * list.
 */
package com.zenletix.videointerview.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.fragment.MyFavouritesFragment;
import com.zenletix.videointerview.model.FavouriteReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JobsAdapter extends ArrayAdapter<JobRes.Response.Jobs> {
	public BackendTask backendTask;
	/**
	 * jobs, fromPractice and paidJob are overwritten on each getView call, so they hold the last
	 * row bound, not any particular row.
	 */
	JobRes.Response.Jobs jobs = new JobRes().new Response().new Jobs();
	MainActivity context;
	ArrayList<JobRes.Response.Jobs> list;
	boolean fromFav, fromPractice, paidJob;
	MyFavouritesFragment myFavouritesFragment;
	/**
	 * These fields and the utm fields below are filled once by getCampaignSharedPref in the
	 * constructor and default to empty strings.
	 */
	String sharedReferralCode,sharedJobID;
	String utm_source, utm_medium, utm_term;
	/**
	 * Created once in the constructor and reused for every favourite request made on the fragment
	 * path.
	 */
	ProgressDialog progressDialog;

	MoEHelper moEHelper;


	public JobsAdapter(MainActivity context, ArrayList<JobRes.Response.Jobs> objects, boolean fromFav, MyFavouritesFragment myFavouritesFragment, MoEHelper moEHelper) {

		super(context, R.layout.layout_jobs_list_item, objects);

		this.context = context;
		// list is the same object the ArrayAdapter was given, so removing from it changes what the
		// adapter shows.
		list = objects;
		this.fromFav = fromFav;
		this.myFavouritesFragment = myFavouritesFragment;
		getCampaignSharedPref();
		progressDialog = new ProgressDialog(context);
		this.moEHelper = moEHelper;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.layout_jobs_list_item, parent, false);

			holder = new ViewHolder();
			holder.txtCompanyName = (TextView) rowView.findViewById(R.id.txt_job_list_company_name);
			holder.txtOpportunityTitle = (TextView) rowView.findViewById(R.id.txt_job_list_job);
			holder.txtPlace = (TextView) rowView.findViewById(R.id.txt_job_list_location);
			holder.imgJob = (ImageView) rowView.findViewById(R.id.img_job_list);
			holder.txtSalary = (TextView) rowView.findViewById(R.id.txt_job_list_salary);
			holder.relativeFavouriteUnselected = (RelativeLayout) rowView.findViewById(R.id.relative_jobs_favourites_unselected);
			holder.relativeFavouriteSelected = (RelativeLayout) rowView.findViewById(R.id.relative_jobs_favourites_selected);
			holder.relativePremium = (RelativeLayout) rowView.findViewById(R.id.relative_jobs_premium);
			holder.relativeSalary = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_salary);
			holder.relativeLocation = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_location);
			holder.txtType = (TextView) rowView.findViewById(R.id.txt_job_type);
			holder.relativePaidJob = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_paid);
			holder.relativeFreeJob = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_free);
			holder.txtJobPaidAmt = (TextView) rowView.findViewById(R.id.txt_list_jobs_price);
			holder.txtJobFree = (TextView) rowView.findViewById(R.id.txt_jobs_free);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Positions are re-tagged on every bind because a recycled row still carries its previous
		// row's position; the click handlers read these tags to find their item.
		holder.imgJob.setTag(position);
		holder.relativeFavouriteUnselected.setTag(position);
		holder.relativeFavouriteSelected.setTag(position);
		holder.relativePremium.setTag(position);
		holder.relativePaidJob.setTag(position);
		holder.relativeFreeJob.setTag(position);
		holder.txtJobPaidAmt.setTag(position);
		holder.txtJobFree.setTag(position);

		// Any exception while binding is logged to Crashlytics, and the row is returned only
		// partly filled instead of breaking the list.
		try {
			jobs = list.get(position);
			fromPractice = jobs.isTraining();
			paidJob = jobs.isPaidInterview();
			// The premium badge shows only when getPremium() is exactly 1.
			if (jobs.getPremium() == 1) {
				holder.relativePremium.setVisibility(View.VISIBLE);
			} else {
				holder.relativePremium.setVisibility(View.GONE);
			}
			// In favourites mode, the selected icon is forced on regardless of the job's own
			// isFavourite flag.
			if (!fromFav) {
				if (jobs.isFavourite()) {
					holder.relativeFavouriteSelected.setVisibility(View.VISIBLE);
					holder.relativeFavouriteUnselected.setVisibility(View.GONE);
				} else {
					holder.relativeFavouriteSelected.setVisibility(View.GONE);
					holder.relativeFavouriteUnselected.setVisibility(View.VISIBLE);
				}
			} else {
				holder.relativeFavouriteSelected.setVisibility(View.VISIBLE);
				holder.relativeFavouriteUnselected.setVisibility(View.GONE);
			}

			// Pattern "0" prints no fraction digits and rounds half-even by default. For min 3 and
			// max 6, the text reads "<rupee> 3 - 6 <lakhs_per_annum>"; a fractional 4.5 would
			// print as "4" and 7.5 as "8".
			DecimalFormat decimalFormat = new DecimalFormat("0");

			if (!fromPractice) {
				holder.relativeSalary.setVisibility(View.VISIBLE);
				holder.relativeLocation.setVisibility(View.VISIBLE);
				holder.txtOpportunityTitle.setMinLines(0);
				// Only when both bounds are zero is the industry-best label used; a single zero
				// still prints a range such as "0 - 5".
				if (jobs.getMinSalary() == 0 && jobs.getMaxSalary() == 0) {
					holder.txtSalary.setText(context.getResources().getString(R.string.label_industry_best));
				} else {
					holder.txtSalary.setText(context.getResources().getString(R.string.rupee) + " "
							+ decimalFormat.format(jobs.getMinSalary()) + " - " + decimalFormat.format(jobs.getMaxSalary())
							+ " " + context.getResources().getString(R.string.lakhs_per_annum));
				}
			} else {
				// Training entries hide salary and location and reserve two title lines.
				// setMinLines(0) in the other branch undoes this when a training row is recycled.
				holder.txtOpportunityTitle.setMinLines(2);
				holder.relativeLocation.setVisibility(View.GONE);
				holder.relativeSalary.setVisibility(View.GONE);
			}

			if (paidJob) {
				// The paid and free panels are toggled only when PREMIUM_TEXT_ENABLED is set;
				// otherwise they keep their layout visibility.
				if(WhiteLabelledConstants.PREMIUM_TEXT_ENABLED) {
					holder.relativePaidJob.setVisibility(View.VISIBLE);
					holder.relativeFreeJob.setVisibility(View.GONE);
				}
				// Text is only set for a non-null, non-zero price; otherwise the view is cleared.
				if(jobs.getPrice()!=null && jobs.getPrice()!=0) {
					holder.txtJobPaidAmt.setText("" + jobs.getPrice());
				} else {
					holder.txtJobPaidAmt.setText("");
				}
				// Type codes 1 to 4 map to basic, regular, premium and premium plus. A null or any
				// other code leaves txtType's visibility and text as they were.
				if(jobs.getPaidInterviewType()!=null){
					holder.txtType.setVisibility(View.VISIBLE);
					if(jobs.getPaidInterviewType()==1){
						holder.txtType.setText(context.getResources().getString(R.string.label_basic));
					} else if(jobs.getPaidInterviewType()==2){
						holder.txtType.setText(context.getResources().getString(R.string.label_regular));
					} else if(jobs.getPaidInterviewType()==3){
						holder.txtType.setText(context.getResources().getString(R.string.label_premium));
					} else if(jobs.getPaidInterviewType()==4){
						holder.txtType.setText(context.getResources().getString(R.string.label_premium_plus));
					}
				}
			} else {
				if(WhiteLabelledConstants.PREMIUM_TEXT_ENABLED) {
					holder.relativePaidJob.setVisibility(View.GONE);
					holder.relativeFreeJob.setVisibility(View.VISIBLE);
				}
				holder.txtType.setVisibility(View.GONE);
			}

			holder.txtCompanyName.setText(jobs.getOrgName());

			holder.txtOpportunityTitle.setText(jobs.getTitle());

			holder.txtPlace.setText(jobs.getLocations());

			// When the URL passes checkNull, Picasso loads it and shows the placeholder until it
			// arrives; otherwise the placeholder is set directly.
			if (CommonUtil.checkNull(jobs.getSmallImageURL())) {
				Picasso.with(context).load(jobs.getSmallImageURL()).placeholder(R.drawable.img_placeholder_portrait).into(holder.imgJob);
			} else {
				holder.imgJob.setImageDrawable(context.getResources().getDrawable(R.drawable.img_placeholder_portrait));
			}

			//Favourites OnClick

			holder.relativeFavouriteUnselected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the tag at click time, which bind keeps in step with
					// the row's current position.
					int id = (int) v.getTag();
					// The toggle is flipped locally before the request goes out, without waiting
					// for the server's answer.
					holder.relativeFavouriteSelected.setVisibility(View.VISIBLE);
					holder.relativeFavouriteUnselected.setVisibility(View.GONE);
					list.get(id).setIsFavourite(true);

					// MoEngage event for favouriting a job
					MoEngageEvent("favoriteInterview");

					// Analytics event for favouriting a job
					try {
						context.trackEventData("favoriteInterview", "Interview");
					}catch(Exception e){
						if(CommonUtil.isPrintDebug())e.printStackTrace();
					}

					updateFavouriteAPI(list.get(id).getJobID(),true);
				}
			});

			holder.relativeFavouriteSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = (int) v.getTag();
					holder.relativeFavouriteSelected.setVisibility(View.GONE);
					holder.relativeFavouriteUnselected.setVisibility(View.VISIBLE);
					list.get(id).setIsFavourite(false);
					updateFavouriteAPI(list.get(id).getJobID(), false);
					// Only in favourites mode is the job dropped and the list redrawn;
					// remove(Object) drops the first element equal to it.
					if (fromFav) {
						list.remove(list.get(id));
						notifyDataSetChanged();
					}
				}
			});


		} catch (Exception e) {
			if(CommonUtil.isPrintDebug()) e.printStackTrace();
			Crashlytics.logException(e);
		}

		return rowView;
	}

	private void updateFavouriteAPI(String jobID,boolean isFav) {
		try {
			// On the fragment path, the dialog blocks touches until dismissProgressDialog runs. On
			// the activity path, no dialog is shown, and the activity fills both BackendTask
			// arguments.
			if (myFavouritesFragment != null) {
				progressDialog.setMessage("Please Wait");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				backendTask = new BackendTask(myFavouritesFragment, context);
			} else{
				backendTask = new BackendTask(context, context);
			}

			FavouriteReq favouriteReq = new FavouriteReq();
			// Without user info, the request is still sent, only lacking the email and security
			// token.
			UserInfo userInfo = context.getUserInfo();
			if (userInfo != null) {
				favouriteReq.setEmailID(userInfo.getEmail());
				favouriteReq.setUserSecurityToken(userInfo.getUserSecurityToken());
			}
			favouriteReq.setJobID(jobID);
			favouriteReq.setIsFavourite(isFav);

			Gson gson = new Gson();

			// The request is serialized to JSON with Gson and sent under the operation name
			// "updateFavouriteJobs".
			backendTask.getData(gson.toJson(favouriteReq), "updateFavouriteJobs");
		} catch (Exception e) {
			if(CommonUtil.isPrintDebug()) e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public static class ViewHolder {
		TextView txtCompanyName,txtJobFree;
		TextView txtOpportunityTitle;
		TextView txtPlace;
		ImageView imgJob;
		TextView txtJobPaidAmt;
		TextView txtSalary;
		TextView txtType;
		RelativeLayout relativeFavouriteUnselected, relativeFavouriteSelected, relativePremium, relativeSalary,
				relativeLocation, relativePaidJob, relativeFreeJob;
	}

	public void getCampaignSharedPref(){
		try{
			// Keys missing from the private "Campaign" preferences become empty strings. utm_term
			// is read from the key "app_or_job_or_tile".
			SharedPreferences sharedPref = context.getSharedPreferences("Campaign", Context.MODE_PRIVATE);
			sharedReferralCode = sharedPref.getString("SHARED_REFER_CODE", "");
			sharedJobID = sharedPref.getString("SHARED_JOB_ID", "");

			utm_source = sharedPref.getString("utm_source", "");
			utm_medium = sharedPref.getString("utm_medium", "");
			utm_term = sharedPref.getString("app_or_job_or_tile", "");
		}catch(Exception e){
			if(CommonUtil.isPrintDebug()) e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public void dismissProgressDialog() {
		// This does nothing unless the dialog is showing, so it can be called after any request
		// finishes.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void MoEngageEvent(String eventName){
		// The payload carries the current time, the stored login email (empty if absent), and the
		// duration from the stored app start time to now via CommonUtil.
		PayloadBuilder jobApplication = new PayloadBuilder();
		SharedPreferences appPref = context.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
		jobApplication.putAttrString("time", CommonUtil.getCurrentTime());
		jobApplication.putAttrString("user", appPref.getString("login_email", ""));
		jobApplication.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(appPref.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

		// The payload is always built, but the event is tracked only when a MoEHelper was
		// supplied.
		if (moEHelper != null) {
			moEHelper.trackEvent(eventName, jobApplication.build());
		}
	}
}
