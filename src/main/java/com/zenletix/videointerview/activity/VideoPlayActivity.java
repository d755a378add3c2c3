/*
 * Plays one video whose URI string arrives in the launching intent's "URI" extra, with a standard
 * MediaController attached. onCreate inflates the layout and registers Crashlytics user details.
 * onStart wires the VideoView so playback begins once it is prepared, and an overlay image appears
 * when playback completes. Tapping the overlay hides it and plays the video again. Exceptions in
 * either step are logged to Crashlytics instead of being thrown.
 */
package com.zenletix.videointerview.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.util.CommonUtil;

import io.fabric.sdk.android.Fabric;

/**
 * VideoPlayActivity.java
 * @description This class is used to play video
 */
public class VideoPlayActivity extends SuperActivity {

    /**
     * This method is used to initialize resources
     * @param savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_video_play);
            Fabric.with(this, new Crashlytics());
            // getUserInfo comes from SuperActivity. If it fails, the catch below logs the error,
            // and the layout has already been set.
            Crashlytics.setUserEmail(getUserInfo().getEmail());
            // The identifier sent is the production flag as text, "true" or "false", not a user
            // ID.
            Crashlytics.setUserIdentifier(String.valueOf(CommonUtil
                    .isProdEnv()));
        } catch (Exception ex) {
            if(CommonUtil.isPrintDebug()){
                ex.printStackTrace();
            }
            Crashlytics.logException(ex);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            final VideoView videoView = (VideoView) findViewById(R.id.video_view_play);
            final ImageView imageView=(ImageView)findViewById(R.id.img_video_view_play_video);
            final Bundle bundle = getIntent().getExtras();
            final MediaController mediaController;
            String uri_string;
            // Without extras no video source is set. The listeners below are still attached, but
            // there is nothing to prepare or play.
            if (bundle!=null){
                uri_string=bundle.getString("URI");
                mediaController = new MediaController(this);
                videoView.setVideoURI(Uri.parse(uri_string));
                videoView.setMediaController(mediaController);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback waits for preparation. The completion listener is attached at this
                    // point, so the overlay can only appear after a video has actually started.
                    videoView.start();
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the overlay first keeps it from covering the video, and start() after
                    // completion plays the clip again.
                    imageView.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } catch (Exception ex) {
            if(CommonUtil.isPrintDebug()){
                ex.printStackTrace();
            }
            Crashlytics.logException(ex);
        }
    }
}
