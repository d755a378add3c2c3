/*
 * Shows one of two overlay images, chosen by the FIRST_LAUNCH_DETAIL extra, and closes itself on
 * the first user input.
 */
package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenletix.videointerview.R;

/**
 * Shows an overlay image for the opportunities or job details screen and closes on any user interaction.
 */
public class OverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay);

	}
	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.img_overlay_opportunities);
		ImageView imageViewJobDetails = (ImageView) findViewById(R.id.img_overlay_job_details);
		// Defaults to false, so the opportunities image is shown when the extra is absent.
		boolean jobDetail = getIntent().getBooleanExtra("FIRST_LAUNCH_DETAIL",
				false);
		if (jobDetail) {
			imageViewJobDetails.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageViewJobDetails.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// onUserInteraction fires for any touch, key or trackball event, so any input closes the
		// overlay.
		finish();
	};
}
