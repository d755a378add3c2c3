/*
 * Shows the thumbnail of one video and opens it in the standalone YouTube player, or a no-video
 * text when no id is stored. onCreateView reads the id from preferences and then calls
 * populateScreen, which chooses between the video block and the text and starts the thumbnail
 * view's initialisation. The loader handed back by that initialisation is kept in a field so that
 * onDestroyView can release it. The play image and the thumbnail share one click listener, which
 * leads to playVideo.
 */
package com.zenletix.videointerview.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * "How it works" screen, opened from the help bar, the banner slide of type "video" and the
 * practice pop-up of the home screen. It shows the thumbnail of the how-it-works video whose id
 * HomeTileFragment stores in ES_preference VIDEO_ID, and plays it in the standalone YouTube player.
 */
public class HelpFragment extends SuperFragment {

    View view;
    String videoID = "";
    /**
     * Set only in the initialisation callback. It is null before that callback, when the video
     * block is hidden, and after onDestroyView, which is why the release there is guarded.
     */
    YouTubeThumbnailLoader thumbnailLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setProfilePictureInDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help, container, false);
        // Empty until the home screen has received its tiles once.
        videoID = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE)
                .getString("VIDEO_ID", "");
        // Must run after videoID is read, because populateScreen decides on visibility and on
        // initialisation from that value.
        populateScreen();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtil.hideSoftKeyboard(getActivity());
        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_help));
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to this view's thumbnail. Clearing the field means a recreated view
        // keeps only the loader that its own initialisation returns.
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        super.onDestroyView();
    }

    private void populateScreen() {
        try {
            RelativeLayout relativeVideo = (RelativeLayout) view.findViewById(R.id.relative_help_video);
            TextView txtNoVideo = (TextView) view.findViewById(R.id.txt_help_no_video);
            // When checkNull rejects the id, the method returns before any initialisation, so no
            // loader is ever created for this view.
            if (!CommonUtil.checkNull(videoID)) {
                relativeVideo.setVisibility(View.GONE);
                txtNoVideo.setVisibility(View.VISIBLE);
                return;
            }
            relativeVideo.setVisibility(View.VISIBLE);
            txtNoVideo.setVisibility(View.GONE);

            final YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) view.findViewById(R.id.youtube_thumbnail_help);
            // Initialisation is asynchronous. The loader only arrives in the success callback
            // below, which then asks it for the thumbnail of videoID.
            thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    thumbnailLoader = youTubeThumbnailLoader;
                    youTubeThumbnailLoader.setVideo(videoID);
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    // The play button stays, so the video can still be opened when only the
                    // thumbnail failed.
                }
            });

            ImageView imgPlay = (ImageView) view.findViewById(R.id.img_help_play);
            // One listener serves both views, so a tap on the play image or on the thumbnail plays
            // the same video.
            View.OnClickListener playListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            };
            imgPlay.setOnClickListener(playListener);
            thumbnailView.setOnClickListener(playListener);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void playVideo() {
        try {
            // Without an available YouTube service, a short toast is shown and no activity is
            // started.
            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
                // Start time 0 ms, autoplay true and lightbox false, so the video plays at once in
                // the full-screen player.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY",
                        videoID, 0, true, false);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Youtube app not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
