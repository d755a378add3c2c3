/*
 * Binds training videos into a RecyclerView. Each item shows a title, a collapsible description
 * and a YouTube thumbnail, and a tap on the play button records an analytics event and opens the
 * video in the YouTube standalone player. onBindViewHolder fills the text and sets up the
 * show-more control, then initialises the thumbnail view with youtube_Key. On success the loader
 * gets the item's video link, and the thumbnail listener shows or hides the thumbnail depending on
 * whether that link is empty. Every thumbnail outcome makes the recycler view visible, and the
 * shown flag limits the player-missing toast to one per adapter.
 */
package com.zenletix.videointerview.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;

public class Recycler_view_youtube_Adapter extends RecyclerView.Adapter<Recycler_view_youtube_Adapter.VideoInfoHolder> {
	Context context;
    /**
     * Starts the player intent and shows the toast; the holder's analytics code uses context
     * instead.
     */
    private Activity activity;
    /**
     * Developer key passed both to thumbnail initialisation and to the standalone player intent.
     */
    private String youtube_Key;
    private MoEHelper moEHelper;
    private ArrayList<JobRes.Response.Jobs.TrainingContent> trainingContents;
    /**
     * The outer list, made visible once any thumbnail has loaded, failed or could not initialise.
     */
    private RecyclerView recyclerView;
    /**
     * Set by the first initialisation failure so the toast appears at most once per adapter
     * instance.
     */
    private boolean shown;

    public Recycler_view_youtube_Adapter(
    		  Context context,
              String youtube_Key,
              ArrayList<JobRes.Response.Jobs.TrainingContent> trainingContents,
              Activity activity,
               ProgressDialog ringProgressDialog,
              RecyclerView recyclerView,
              MoEHelper moEHelper) {

        this.context=context;
        this.youtube_Key = youtube_Key;
        this.activity = activity;
        this.trainingContents = trainingContents;
        this.recyclerView = recyclerView;
        this.moEHelper=moEHelper;

    }

    @Override
    public VideoInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches holder views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview_prep_interview_youtube, parent, false);
        return new VideoInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoInfoHolder holder, final int position) {

        try
        {

        	trainingContents.get(position).getVideoLink();
            holder.title.setText(trainingContents.get(position).getTitle());
            holder.description.setText(trainingContents.get(position).getDescription());
            // Expanding and collapsing both animate over 1000 ms with an overshoot interpolator.
            holder.description.setAnimationDuration(1000);
	       	holder.description.setInterpolator(new OvershootInterpolator());
	        holder.description.setExpandInterpolator(new OvershootInterpolator());
	        holder.description.setCollapseInterpolator(new OvershootInterpolator());

            // Only descriptions longer than 100 characters get the show-more control, so a
            // description of exactly 100 characters hides it. A null description throws here and
            // skips the rest of binding through the catch below.
            if(trainingContents.get(position).getDescription().length()>100)
            {
            	holder.btnShowMore.setVisibility(View.VISIBLE);
            }
            else
            {
            	holder.btnShowMore.setVisibility(View.GONE);
            }
	       	holder.btnShowMore.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View view)
	            {
	            	holder.description.toggle();
	            	holder.btnShowMore.setText(holder.description.isExpanded() ? R.string.close_detail : R.string.show_more);
	            }
	        });
	       	// Expands or collapses the description according to its current state and sets the
	       	// matching label: close_detail while expanded, show_more while collapsed.
	       	holder.btnShowMore.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View view)
	            {
	            	if (holder.description.isExpanded())
	            	{
	            		holder.description.collapse();
	            		holder.btnShowMore.setText(R.string.show_more);
	            	}
	            	else
	            	{
	            		holder.description.expand();
	            		holder.btnShowMore.setText(R.string.close_detail);
	            	}
	            }
	        });
	       	holder.description.setOnExpandListener(new ExpandableTextView.OnExpandListener()
	        {
	            @Override
	            public void onExpand(final ExpandableTextView view)
	            {
	            }

	            @Override
	            public void onCollapse(final ExpandableTextView view)
	            {
	            }
	        });


            // Both callbacks show the thumbnail and its overlay only when the item has a non-empty
            // video link and hide them otherwise. They read the position captured at bind time.
            final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                @Override
                public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                	if(trainingContents.get(position).getVideoLink()!=null && !trainingContents.get(position).getVideoLink().equals(""))
                	 {
                    holder.relativeLayoutOverYouTubeThumbnailView.setVisibility(View.VISIBLE);
                    youTubeThumbnailView.setVisibility(View.VISIBLE);
                	 }
                	 else
                	 {
            			holder.relativeLayoutOverYouTubeThumbnailView.setVisibility(View.GONE);
            			youTubeThumbnailView.setVisibility(View.GONE);
					}
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s)

                {
                	if(trainingContents.get(position).getVideoLink()!=null && !trainingContents.get(position).getVideoLink().equals(""))
               	 	{
                		holder.relativeLayoutOverYouTubeThumbnailView.setVisibility(View.VISIBLE);
                		youTubeThumbnailView.setVisibility(View.VISIBLE);

                	 }
                	 else
                	 {
                		 holder.relativeLayoutOverYouTubeThumbnailView.setVisibility(View.GONE);
                		 youTubeThumbnailView.setVisibility(View.GONE);
					}
                	recyclerView.setVisibility(View.VISIBLE);
                }
            };

            // Initialize the thumbnail loader
            holder.youTubeThumbnailView.initialize(youtube_Key, new YouTubeThumbnailView.OnInitializedListener() {
                // On success the loader fetches the thumbnail for the item's link and reports
                // through the shared listener above.
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    youTubeThumbnailLoader.setVideo(trainingContents.get(position).getVideoLink());
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    // Failure to initialise hides the thumbnail area but still reveals the list,
                    // so one bad item does not keep the list hidden.
                    holder.relativeLayoutOverYouTubeThumbnailView.setVisibility(View.GONE);
                    youTubeThumbnailView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (!shown)
                    {
                        Toast.makeText(activity, "Youtube App not installed", Toast.LENGTH_SHORT).show();
                    }
                    shown = true;

                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // Gives the list size: 3 items give 3, and an empty list gives 0.
        return (trainingContents.size() > 0) ? trainingContents.size() : 0;
    }

    /**
     * The holder is itself the play button's click listener, so each tap resolves its item through
     * getLayoutPosition at click time rather than through the bind-time position.
     */
    class VideoInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playButton;
        RelativeLayout relativeLayoutOverYouTubeThumbnailView;
        YouTubeThumbnailView youTubeThumbnailView;
        TextView title;
        ExpandableTextView description;
        TextView btnShowMore;

        VideoInfoHolder(View view) {
            super(view);

            playButton = (ImageView)view.findViewById(R.id.prep_interview_btnYoutube_player);
            playButton.setOnClickListener(this);

            relativeLayoutOverYouTubeThumbnailView = (RelativeLayout)view.findViewById(R.id.prep_interview_relativeLayout_youtube);

            youTubeThumbnailView = (YouTubeThumbnailView)view.findViewById(R.id.prep_interview_thumbnail_view);

            title = (TextView)view.findViewById(R.id.youtube_title);
            
            description = (ExpandableTextView)view.findViewById(R.id.youtube_description);
            
            btnShowMore=(TextView)view.findViewById(R.id.description_show_more);

        }

        @Override
        public void onClick(View view)
        {
            try
            {
            	// The inner try catches analytics failures, so the video still opens when tracking
            	// throws.
            	try
                 {
            		PayloadBuilder payloadbuilder = new PayloadBuilder();
                    // The user email and app start time come from the ES_preference file, and
                    // missing keys default to empty strings.
                    SharedPreferences pref=context.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                    payloadbuilder.putAttrString("screen",EPConstants.GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT);
            	  	payloadbuilder.putAttrString("time",CommonUtil.getCurrentTime());
            	  	payloadbuilder.putAttrString("user", pref.getString("login_email",""));
            	  	// The duration runs from the stored app start time to now, as computed by
            	  	// CommonUtil.
            	  	payloadbuilder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(pref.getString("PREF_APP_START_TIME", ""),CommonUtil.getCurrentTime()));
                   	// The MoEngage event is sent only when a helper was supplied to the
                   	// constructor.
                   	if(moEHelper!=null)
                   	{
                        moEHelper.trackEvent("playCourseVideo",payloadbuilder.build());
                    }
                    // The cast works only when context is a PreInterviewActivity; otherwise the
                    // exception is swallowed and printed only in debug builds.
                    try
                    {
						((PreInterviewActivity)context).trackEventData("playCourseVideo","Interview");
					}
                    catch (Exception e)
                    {
                    	if(CommonUtil.isPrintDebug())
                        {
							e.printStackTrace();
						}
					}
                 }
            	 catch(Exception e)
                 {
                	 e.printStackTrace();
                 }
            	// Opens the item's video in the standalone player with the developer key, starting
            	// 100 ms in, autoplaying, and full screen rather than in lightbox mode.
            	Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                        youtube_Key,
                        trainingContents.get(getLayoutPosition()).getVideoLink(),
                        100,
                        true,
                        false);
                activity.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }
}
