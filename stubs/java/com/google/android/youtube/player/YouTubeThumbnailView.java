// Stand-in for the YouTube Android Player API's YouTubeThumbnailView: a plain ImageView. initialize() answers
// (on the main looper) success when the YouTube service is available, else failure; the loader then reports
// the video as loaded (no image is fetched; nothing leaves the machine), or an error for an empty video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(String developerKey, final OnInitializedListener listener) {
        final YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result != YouTubeInitializationResult.SUCCESS) {
                    listener.onInitializationFailure(YouTubeThumbnailView.this, result);
                    return;
                }
                listener.onInitializationSuccess(YouTubeThumbnailView.this, new YouTubeThumbnailLoader() {
                    private OnThumbnailLoadedListener loadedListener;

                    @Override
                    public void setVideo(final String videoId) {
                        // Answered after the caller has also set its listener, as a real load would be.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadedListener == null) {
                                    return;
                                }
                                if (TextUtils.isEmpty(videoId)) {
                                    loadedListener.onThumbnailError(YouTubeThumbnailView.this, ErrorReason.INTERNAL_ERROR);
                                } else {
                                    loadedListener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                                }
                            }
                        });
                    }

                    @Override
                    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                        loadedListener = listener;
                    }

                    @Override
                    public void release() {
                        loadedListener = null;
                    }
                });
            }
        });
    }

    public interface OnInitializedListener {

        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
