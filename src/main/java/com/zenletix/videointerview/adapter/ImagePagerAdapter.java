package com.zenletix.videointerview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenletix.videointerview.R;

/**
 * Pages of the first-run walkthrough (SplashScreenActivity). There are five, matching the five
 * captions and dots of that screen; each page is one centred image.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;

    /**
     * One picture per walkthrough caption: welcome, practise, feedback, find jobs, get started.
     */
    private final int[] images = {
            R.drawable.ic_app_notification,
            R.drawable.img_placeholder_landscape,
            R.drawable.ic_happy_selected_rel2_4,
            R.drawable.img_placeholder_portrait,
            R.drawable.img_profile_placeholder_portrait
    };

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(images[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
