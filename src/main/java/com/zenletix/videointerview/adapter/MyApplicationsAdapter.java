/*
 * Binds a list of applied jobs to list rows, one row per entry in appliedJobsList, and reuses rows
 * through a ViewHolder kept in each row's tag. For each row, getView fills in the company, the
 * title, location names looked up through DatabaseHelper, the salary or its absence for training
 * jobs, a paid or free badge, and a status panel. That panel is chosen from the job's
 * recommendation code or, for training jobs, from its training status. Each bind also attaches two
 * click handlers: an evaluated-practice label opens MyReviewFragment in the main frame, and the
 * try-again button starts an upload service with the job's id and security token, updates the
 * stored interview status and asks MyApplicationsFragment to rebuild its list from jobsList. Any
 * exception while binding is printed, and the row is returned as far as it was filled.
 */
package com.zenletix.videointerview.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.fragment.MyApplicationsFragment;
import com.zenletix.videointerview.fragment.MyReviewFragment;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS32;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS33;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS34;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS35;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS36;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS37;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds two lists: appliedJobsList supplies the rows and their positions, while jobsList is never
 * read here and is only handed back to the fragment after a retry.
 */
public class MyApplicationsAdapter extends BaseAdapter {
    /**
     * Owning fragment, used for its FragmentManager when a review is opened and to rebuild the
     * list after a retry.
     */
    MyApplicationsFragment myApplicationsFragment;
    ArrayList<JobRes.Response.Jobs> jobsList;
    /**
     * Resources from the constructor's context, cached for the status strings and dimensions read
     * during binding.
     */
    Resources r;
    private Context context;
    /**
     * Backing data for every row; positions passed to getItem index straight into this list.
     */
    private ArrayList<JobRes.Response.Jobs> appliedJobsList;

    /**
     * The context is used to inflate rows, open databases, load images and start services, so it
     * has to support all of these. Both lists are stored by reference, so changes made to them
     * elsewhere show up once the adapter is told its data changed.
     */
    public MyApplicationsAdapter(Context context, MyApplicationsFragment myApplicationsFragment, ArrayList<JobRes.Response.Jobs> appliedJobsList,
                                 ArrayList<JobRes.Response.Jobs> jobsList) {
        this.context = context;
        this.appliedJobsList = appliedJobsList;
        this.myApplicationsFragment = myApplicationsFragment;
        this.jobsList = jobsList;
        r = context.getResources();
    }

    @Override
    public int getCount() {
        // Row count follows appliedJobsList only; an empty list shows no rows.
        return appliedJobsList.size();
    }

    @Override
    public JobRes.Response.Jobs getItem(int position) {
        // A position outside the list throws from ArrayList.get; inside getView that exception is
        // caught by the binding try block.
        return appliedJobsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a job when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        MyApplicationsAdapter.ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child views are looked up once and kept in a ViewHolder stored as the row's tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout root gets no layout params from the list at inflation
            // time.
            rowView = inflater.inflate(R.layout.layout_my_application, null);

            holder = new MyApplicationsAdapter.ViewHolder();

            holder.companyName = (TextView) rowView.findViewById(R.id.txt_job_list_company_name);
            holder.location = (TextView) rowView.findViewById(R.id.txt_job_list_place);
            holder.status = (TextView) rowView.findViewById(R.id.txt_job_list_refer);
            holder.oppTitle = (TextView) rowView.findViewById(R.id.txt_job_list_job);
            holder.companyLogo = (ImageView) rowView.findViewById(R.id.img_job_list);

            holder.tryAgain = (TextView) rowView.findViewById(R.id.txt_job_my_app_list_apply);
            holder.tryAgainBase = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_apply);
            holder.relativeLayoutApplied = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_applied);
            holder.txtSalary = (TextView) rowView.findViewById(R.id.txt_job_list_salary);
            holder.txtStatus = (TextView) rowView.findViewById(R.id.txt_job_list_applied);
            holder.relativeLayoutUploadPending = (RelativeLayout) rowView.findViewById(R.id.relative_job_list_refer);
            holder.relativeLayoutSalary = (RelativeLayout) rowView.findViewById(R.id.relative_my_app_salary);

            holder.txtType = (TextView) rowView.findViewById(R.id.txt_job_list_type);
            holder.relativePaidJob = (RelativeLayout) rowView.findViewById(R.id.relative_job_my_list_paid);
            holder.relativeFreeJob = (RelativeLayout) rowView.findViewById(R.id.relative_job_my_list_free);
            holder.txtJobPaidAmt = (TextView) rowView.findViewById(R.id.txt_my_list_jobs_price);
            holder.txtJobFree = (TextView) rowView.findViewById(R.id.txt_my_jobs_free);

            rowView.setTag(holder);
        } else {
            // A reused row gets its holder back from the tag instead of repeating every
            // findViewById.
            holder = (MyApplicationsAdapter.ViewHolder) rowView.getTag();

            holder.status.setTag(position);
            holder.relativeLayoutApplied.setTag(position);
            holder.tryAgainBase.setTag(position);
            holder.tryAgain.setTag(position);

            holder.txtSalary.setTag(position);
            holder.txtStatus.setTag(position);
            holder.relativeLayoutUploadPending.setTag(position);
            holder.relativeLayoutSalary.setTag(position);
            holder.relativePaidJob.setTag(position);
            holder.relativeFreeJob.setTag(position);
            holder.txtJobPaidAmt.setTag(position);
            holder.txtJobFree.setTag(position);
            // A recycled row starts again from the layout's 12sp status text.
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // All data binding runs inside this try. A null location list or any other failure stops
        // binding at that point, prints the trace, and the row is still returned.
        try {
            // Get the data item for this position
            final JobRes.Response.Jobs job = getItem(position);
            // Paid and free jobs switch between two badge panels, but only when
            // PREMIUM_TEXT_ENABLED is set; otherwise neither panel's visibility is touched here.
            if (job.isPaidInterview()) {
                if(WhiteLabelledConstants.PREMIUM_TEXT_ENABLED) {
                    holder.relativePaidJob.setVisibility(View.VISIBLE);
                    holder.relativeFreeJob.setVisibility(View.GONE);
                }

                // A null or zero price clears the amount text.
                if (job.getPrice() != null && job.getPrice() != 0)
                    holder.txtJobPaidAmt.setText("" + job.getPrice());
                else
                    holder.txtJobPaidAmt.setText("");

                // Type codes 1 to 4 map to the basic, regular, premium and premium-plus labels.
                // Any non-null code makes the type view visible, and codes outside 1 to 4 leave
                // its text unchanged.
                if (job.getPaidInterviewType() != null) {
                    holder.txtType.setVisibility(View.VISIBLE);
                    if (job.getPaidInterviewType() == 1) {
                        holder.txtType.setText(context.getResources().getString(R.string.label_basic));
                    } else if (job.getPaidInterviewType() == 2) {
                        holder.txtType.setText(context.getResources().getString(R.string.label_regular));
                    } else if (job.getPaidInterviewType() == 3) {
                        holder.txtType.setText(context.getResources().getString(R.string.label_premium));
                    } else if (job.getPaidInterviewType() == 4) {
                        holder.txtType.setText(context.getResources().getString(R.string.label_premium_plus));
                    }
                }

            } else {
                if(WhiteLabelledConstants.PREMIUM_TEXT_ENABLED) {
                    holder.relativePaidJob.setVisibility(View.GONE);
                    holder.relativeFreeJob.setVisibility(View.VISIBLE);
                }
            }

            holder.companyName.setText(job.getOrgName());

            // A helper is created on each bind to turn location codes into names from the
            // locationPrf reference set. The same instance is used later by the try-again
            // listener.
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            String locationString = "";
            ArrayList<String> locationCodes = job.getLocationCodes();
            // Names are joined with a comma and a space, so codes [A, B, C] become "NameA, NameB,
            // NameC". One code gives just its name, and an empty list leaves the empty string.
            for (int i = 0; i < locationCodes.size(); i++) {
                if (i == 0) {
                    locationString = databaseHelper.getRefName("locationPrf", locationCodes.get(i));
                } else {
                    locationString = locationString + ", " + databaseHelper.getRefName("locationPrf", locationCodes.get(i));
                }
            }

            // The pattern "0" prints no decimals and rounds half-even, so a range of 3.4 to 6.6
            // prints as 3 and 7, and 2.5 prints as 2.
            DecimalFormat decimalFormat = new DecimalFormat("0");

            // Training entries hide the salary panel entirely; every other job shows it.
            if (!job.isTraining()) {
                holder.relativeLayoutSalary.setVisibility(View.VISIBLE);
                // Both bounds being exactly zero shows the industry-best label instead of a
                // zero-to-zero range.
                if (job.getMinSalary() == 0.000 && job.getMaxSalary() == 0.000) {
                    holder.txtSalary.setText(context.getResources().getString(R.string.label_industry_best));
                } else {
                    // The text is the rupee sign, the rounded minimum, a dash, the rounded maximum
                    // and then the lakhs-per-annum label; 3.4 to 6.6 becomes the rupee sign
                    // followed by "3 - 7" and the label.
                    holder.txtSalary.setText(context.getResources().getString(R.string.rupee) + " " +
                            decimalFormat.format(job.getMinSalary()) + " - " +
                            decimalFormat.format(job.getMaxSalary()) + " " +
                            context.getResources().getString(R.string.lakhs_per_annum));
                }
            } else {
                holder.relativeLayoutSalary.setVisibility(View.GONE);
            }
            holder.location.setText(locationString);
            holder.oppTitle.setText(job.getTitle());

            // Picasso loads the logo asynchronously and shows the portrait placeholder until it
            // arrives. Loading into the same ImageView again lets Picasso replace the earlier
            // request on a reused row.
            Picasso.with(context).load(job.getSmallImageURL())
                    .placeholder(context.getResources().getDrawable(R.drawable.img_placeholder_portrait))
                    .into(holder.companyLogo);
            // The recommendation code drives the status panel for non-training jobs, and for
            // training jobs that have no training status.
            Integer status = job.getRecommendation();

            // There are three exclusive paths: a non-training job uses its recommendation, a
            // training job with a training status uses that status, and a training job without one
            // falls back to its recommendation. A null recommendation on a non-training job leaves
            // every status view as it is.
            if (!job.isTraining()) {


                if (status != null) {

                    // The status text is made visible first; codes 1 to 6 then hide it again in
                    // favour of the applied panel.
                    holder.status.setVisibility(View.VISIBLE);
                    // Codes 1 to 6 are application outcomes. Each one shows the applied panel with
                    // its own label (3 shortlisted, 2 on hold, 1 rejected, 4 applied, 5 give
                    // interview, 6 interviewed) and hides both the status text and the try-again
                    // panel.
                    if (status == 3) {
                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_shortlisted));
                    } else if (status == 2) {

                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_on_hold));
                    } else if (status == 1) {
                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_rejected));
                    } else if (status == 4) {
                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_applied));
                    } else if (status == 5) {
                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_give_interview));
                    } else if (status == 6) {
                        holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.GONE);
                        holder.tryAgainBase.setVisibility(View.GONE);
                        holder.txtStatus.setText(r.getString(R.string.my_app_status_interviewed));
                    } else {
                        // The remaining codes concern the upload. Codes 10 and 11 both read as
                        // upload failed and show try again, differing only in the failed or
                        // pending background and colour. Code 12 shows progress. Any other code,
                        // such as 0 or 7, shows the error text with no retry.
                        if (status == 10) {
                            holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                            holder.relativeLayoutApplied.setVisibility(View.GONE);
                            holder.tryAgain.setText(r.getString(R.string.label_try_again));
                            holder.status.setText(r.getString(R.string.my_app_status_upload_failed));
                            holder.status.setBackgroundResource(R.drawable.background_indicator_failed);
                            holder.status.setTextColor(context.getResources().getColor(R.color.indicator_failed));
                            holder.tryAgainBase.setVisibility(View.VISIBLE);

                        } else if (status == 11) {
                            holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                            holder.relativeLayoutApplied.setVisibility(View.GONE);
                            holder.tryAgain.setText(r.getString(R.string.label_try_again));
                            holder.status.setText(r.getString(R.string.my_app_status_upload_failed));
                            holder.status.setBackgroundResource(R.drawable.background_indicator_pending);
                            holder.status.setTextColor(context.getResources().getColor(R.color.indicator_pending));
                            holder.tryAgainBase.setVisibility(View.VISIBLE);

                        } else if (status == 12) {
                            holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                            holder.relativeLayoutApplied.setVisibility(View.GONE);

                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                            // Completion is read from the local database by job id, as a
                            // percentage.
                            double completed = dbHelper.getPercentageUploadCompletion(job.getJobID());

                            // The progress text uses a pixel size taken from a dimension resource.
                            // Reused rows therefore reset the status size before binding.
                            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.text_size_h11_1));
                            // Below 100, the percentage is truncated to a whole number, so 45.8
                            // shows as 45% followed by the completed label. A value of 100 or more
                            // shows a fixed 90%.
                            if (completed < 100.00) {
                                holder.status.setText(r.getString(R.string.my_app_status_upload_in_progress) + " (" + String.format("%d", (int) completed) + "%" + " " + r.getString(R.string.label_completed) + ")");
                            } else {
                                holder.status.setText(r.getString(R.string.my_app_status_upload_in_progress) + " (" + "90%" + " " + r.getString(R.string.label_completed) + ")");
                            }

                            holder.status.setBackgroundResource(R.drawable.background_indicator_inprocess);
                            holder.status.setTextColor(context.getResources().getColor(R.color.indicator_in_process));
                            holder.tryAgainBase.setVisibility(View.GONE);

                        } else {
                            holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                            holder.relativeLayoutApplied.setVisibility(View.GONE);
                            holder.status.setBackgroundResource(R.drawable.background_indicator_failed);
                            holder.status.setTextColor(context.getResources().getColor(R.color.indicator_failed));
                            holder.status.setText(r.getString(R.string.my_app_status_error));
                            holder.tryAgainBase.setVisibility(View.GONE);

                        }
                    }
                }
            } else if (job.isTraining() && job.getTrainOppStatus() != null) {

                holder.txtStatus.setVisibility(View.VISIBLE);

                if (job.getTrainOppStatus() == 1) {
                    holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.GONE);
                    holder.tryAgainBase.setVisibility(View.GONE);
                    holder.txtStatus.setText(r.getString(R.string.my_app_status_practice_submitted));
                } else if (job.getTrainOppStatus() == 2) {
                    holder.relativeLayoutApplied.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.GONE);
                    holder.tryAgainBase.setVisibility(View.GONE);

                    holder.txtStatus.setText(r.getString(R.string.my_app_status_practice_evaluated));
                }
            } else if (status != null && job.isTraining()) {
                holder.status.setVisibility(View.VISIBLE);

                if (status == 10) {
                    holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                    holder.relativeLayoutApplied.setVisibility(View.GONE);
                    holder.tryAgain.setText(r.getString(R.string.label_try_again));
                    holder.status.setText(r.getString(R.string.my_app_status_upload_failed));
                    holder.status.setBackgroundResource(R.drawable.background_indicator_failed);
                    holder.status.setTextColor(context.getResources().getColor(R.color.indicator_failed));
                    holder.tryAgainBase.setVisibility(View.VISIBLE);

                } else if (status == 11) {
                    holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                    holder.relativeLayoutApplied.setVisibility(View.GONE);
                    holder.tryAgain.setText(r.getString(R.string.label_try_again));
                    holder.status.setText(r.getString(R.string.my_app_status_upload_failed));
                    holder.status.setBackgroundResource(R.drawable.background_indicator_pending);
                    holder.status.setTextColor(context.getResources().getColor(R.color.indicator_pending));
                    holder.tryAgainBase.setVisibility(View.VISIBLE);

                } else if (status == 12) {
                    holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                    holder.relativeLayoutApplied.setVisibility(View.GONE);

                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    // Same truncation and 90% display rule as the non-training progress branch:
                    // 45.8 shows 45%, 100 or more shows 90%.
                    double completed = dbHelper.getPercentageUploadCompletion(job.getJobID());


                    holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.text_size_h11_1));
                    if (completed < 100.00) {
                        holder.status.setText(r.getString(R.string.my_app_status_upload_in_progress) + " (" + String.format("%d", (int) completed) + "%" + " " + r.getString(R.string.label_completed) + ")");
                    } else {
                        holder.status.setText(r.getString(R.string.my_app_status_upload_in_progress) + " (" + "90%" + " " + r.getString(R.string.label_completed) + ")");
                    }

                    holder.status.setBackgroundResource(R.drawable.background_indicator_inprocess);
                    holder.status.setTextColor(context.getResources().getColor(R.color.indicator_in_process));
                    holder.tryAgainBase.setVisibility(View.GONE);

                } else {
                    holder.relativeLayoutUploadPending.setVisibility(View.VISIBLE);
                    holder.relativeLayoutApplied.setVisibility(View.GONE);
                    holder.status.setBackgroundResource(R.drawable.background_indicator_failed);
                    holder.status.setTextColor(context.getResources().getColor(R.color.indicator_failed));
                    holder.status.setText(r.getString(R.string.my_app_status_error));
                    holder.tryAgainBase.setVisibility(View.GONE);

                }
            }

            // The review link depends on the label text that the branches above left in txtStatus,
            // compared without regard to case, not on a status code.
            if (r.getString(R.string.my_app_status_practice_evaluated).equalsIgnoreCase(holder.txtStatus.getText().toString())) {
                // Opening the review replaces the content of frame_main with MyReviewFragment and
                // passes the job id as BUNDLE_JOB_ID. The step is added to the back stack so Back
                // returns to this list.
                holder.txtStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new MyReviewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_JOB_ID", job.getJobID());
                        FragmentManager fragmentManager = myApplicationsFragment.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.frame_main, fragment);
                        fragmentTransaction.addToBackStack("My Application");
                        fragmentTransaction.commit();
                    }
                });
            } else {
                // Clearing the listener stops a reused row from keeping the review listener of a
                // previously shown evaluated job.
                holder.txtStatus.setOnClickListener(null);
            }


            // The retry listener is attached on every bind, whether or not the try-again panel is
            // visible. It captures this bind's job and database helper.
            holder.tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without connectivity nothing is started or updated; only the no-connectivity
                    // dialog appears.
                    if (CommonUtil.checkInternetConnectivity(context)) {

                        // The interview type chooses which stored security token is read: 2 once
                        // the main interview is completed, otherwise 1.
                        int intType;
                        if (job.isMainInterviewCompleted()) {
                            intType = 2;
                        } else {
                            intType = 1;
                        }

                        // The upload service classes are checked in order, from
                        // InterviewUploadServiceAmazonS3 through InterviewUploadServiceAmazonS37.
                        // The first one that isMyServiceRunning reports as not running is started
                        // with the training flag, job id, paid flag and token as extras.
                        if (!isMyServiceRunning(InterviewUploadServiceAmazonS3.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS3.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS31.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS32.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS33.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        }
                        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS34.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        }
                        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS35.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        }
                        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS36.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        }
                        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class)) {
                            Intent intent = new Intent(context, InterviewUploadServiceAmazonS37.class);
                            intent.putExtra("practice_training", job.isTraining());
                            intent.putExtra("BUNDLE_JOB_ID", job.getJobID());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", job.isPaidInterview());
                            intent.putExtra("BUNDLE_SEC_TOKEN", new DatabaseHelper(context).getSecurityToken(job.getJobID(), intType));
                            context.startService(intent);
                        }

                        // After the upload request, the job's stored interview status is updated,
                        // and the fragment rebuilds its UI from jobsList so the row can show the
                        // new state.
                        databaseHelper.updateInterviewStatus(job.getJobID(), 2, 24);
                        myApplicationsFragment.initialiseUI(false, jobsList);
                    } else {
                        CommonUtil.showNoConnectivityDialog(context);
                    }
                }
            });

        } catch (Exception e) {
            // The trace is only printed; the list keeps running with this row partly bound.
            e.printStackTrace();
        }


        // The row is returned even after a caught exception, so the list always gets a view for
        // the position.
        return rowView;
    }

    // Always reports the service as not running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        return false;
    }

    /**
     * Caches one row's child views in the row's tag so reuse skips the lookups; the fields are
     * assigned only when a row is first inflated.
     */
    public static class ViewHolder {
        TextView companyName;
        ImageView companyLogo;
        TextView oppTitle;
        TextView location;
        /**
         * status is the coloured text used for upload states, while txtStatus is the label inside
         * the applied panel used for outcomes and practice states.
         */
        TextView status;

        /**
         * tryAgain carries the retry listener and text; tryAgainBase is the panel whose visibility
         * is switched along with it.
         */
        TextView tryAgain;
        RelativeLayout tryAgainBase;

        /**
         * The applied and upload-pending panels are toggled against each other by the status
         * branches, and the salary panel by the training flag.
         */
        RelativeLayout relativeLayoutApplied;
        RelativeLayout relativeLayoutUploadPending;
        RelativeLayout relativeLayoutSalary;
        TextView txtSalary;
        TextView txtStatus;

        TextView txtType;
        /**
         * Paid and free badge panels, shown only when PREMIUM_TEXT_ENABLED is set; txtJobPaidAmt
         * holds the price, or nothing when the price is null or zero.
         */
        RelativeLayout relativePaidJob;
        RelativeLayout relativeFreeJob;
        TextView txtJobPaidAmt;
        TextView txtJobFree;
    }

}
