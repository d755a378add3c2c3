/*
 * Parses a one-referral rewards response with Gson, asks ReferralsAdapter for the row view at
 * position 0, and checks the three text fields it fills. The expected date comes from
 * CommonUtil.getDisplayableDate, so the test follows that formatter instead of fixing an output
 * format.
 */
package com.zenletix.videointerview.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.RewardsRes;
import com.zenletix.videointerview.util.CommonUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The referral rows of a rewards response.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralsAdapterTest {

    @Test
    public void rowShowsTheReferralsNameDateAndOrganisation() {
        Context ctx = RuntimeEnvironment.getApplication();
        RewardsRes res = new Gson().fromJson("{\"response\":{\"referrals\":[{\"firstName\":\"Ann\",\"lastName\":\"Lee\","
                + "\"date\":\"2016-03-05T10:00:00.000Z\",\"orgName\":\"Acme\"}]}}", RewardsRes.class);
        ArrayList<RewardsRes.Refers> refers = res.getResponse().getReferrals();

        // A null convertView forces a fresh row; the FrameLayout parent supplies layout params to
        // inflate against.
        View row = new ReferralsAdapter(ctx, refers).getView(0, null, new FrameLayout(ctx));

        // First and last name are expected joined by one space.
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.txt_my_refer_name)).getText().toString());
        assertEquals(CommonUtil.getDisplayableDate("2016-03-05T10:00:00.000Z"),
                ((TextView) row.findViewById(R.id.txt_my_refer_date)).getText().toString());
        assertEquals("Acme", ((TextView) row.findViewById(R.id.txt_my_refer_org_name)).getText().toString());
    }
}
