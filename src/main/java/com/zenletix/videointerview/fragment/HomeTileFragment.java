/*
 * Builds the home screen from server-defined tile sections: a banner carousel (section 0), a
 * horizontal job strip (1), a two-column tile grid (2), and single tiles or links for sections 3
 * to 6. Each onStart first paints whatever home tiles and jobs were saved locally, then refreshes
 * over the network in two chained requests. The first, getHomeScreenTiles, is handled by
 * homeScreenCompleted, which keeps the parsed tiles in homeTileRes and asks for section 1's jobs.
 * The second, getJobs, is handled by requestCompleted, which saves both responses locally and
 * repaints. The tile fields set along the way are read later by click listeners, so they always
 * reflect the most recent data loaded.
 */
package com.zenletix.videointerview.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.CustomTextView;
import com.zenletix.videointerview.views.SquareImageView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every lifecycle method and listener casts getActivity() to MainActivity or SuperActivity, so
 * this fragment only works inside MainActivity. It places other screens in the container
 * R.id.frame_main.
 */
public class HomeTileFragment extends SuperFragment {

    /**
     * Assigned in populateSection0 and read by the slide click listener, which uses its current
     * position to find the tapped banner tile.
     */
    SliderLayout bannerSlider;
    /**
     * The last home-tile response parsed from the network. homeScreenCompleted sets it, and
     * requestCompleted reads it later to store and display the tiles next to the jobs.
     */
    HomeTileRes homeTileRes;
    /**
     * The inflated root from onCreateView. Nearly every view lookup in this class searches under
     * it.
     */
    View view;
    /**
     * Single tiles for sections 1 and 3 to 6. Each is filled from the cache, from the network, or
     * from populateScreen, and click listeners read it only when tapped, so they see the latest
     * value rather than the one present when the listener was attached.
     */
    HomeTileRes.Response.TileData tileDataSection1, tileDataSection3, tileDataSection4, tileDataSection5, tileDataSection6;
    Menu menu;
    BackendTask backendTask;

    /**
     * Section 2 tiles, kept sorted by ascending priority through sortListBasedOnPriority. The grid
     * click listeners read it by index.
     */
    ArrayList<HomeTileRes.Response.TileData> listTileDataSection2;
    /**
     * Banner tiles for section 0. The slide click listener indexes into this list using the
     * slider's current position, so slide order must match list order.
     */
    ArrayList<HomeTileRes.Response.TileData> listTileDataSection0;
    /**
     * Copied from the newsection0 block in populateScreen. The banner is shown only when this is
     * true and listTileDataSection0 has at least one entry.
     */
    private boolean section0Enabled;
    /**
     * Holds the value of the last tapped "youtube" banner, which is passed to the standalone
     * player as the video ID.
     */
    private String videoID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would never call onCreateOptionsMenu, and the search item
        // would stay hidden and could not be collapsed by the help bar.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setProfilePictureInDrawer();
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_HOME_TILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the population and callback methods run after onCreateView
        // returns and need to look up child views.
        view = inflater.inflate(R.layout.fragment_home_tile, container, false);
        return view;
    }

    /**
     * Reads a boolean from the preferences file whose name comes from the first_check_login string
     * resource. It returns false when the key is absent and also when the read throws, for example
     * if the fragment is detached and getActivity() is null.
     */
    private boolean checkPracticeInterviewTaken() {
        boolean isPracticeInterviewTaken = false;
        try {
            isPracticeInterviewTaken = getActivity().getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE).
                    getBoolean("PracticeInterviewTaken", false);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
        return isPracticeInterviewTaken;
    }

    @Override
    public void onStart() {
        // Runs on every return to this screen. Each visit reloads from the cache, starts a fresh
        // network refresh, and reattaches all static listeners.
        super.onStart();
        try {
            CommonUtil.hideSoftKeyboard(getActivity());
            ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.home_screen));
            // Runs first because it fills tileDataSection3 and tileDataSection5 from the cache
            // synchronously, and the labels just below read those fields. If nothing was cached,
            // the labels keep their layout text until a later repaint.
            getJobsFromDB();

            TextView txtAllJobs = (TextView) view.findViewById(R.id.txt_home_tile_all_jobs);
            if (tileDataSection3 != null && CommonUtil.checkNull(tileDataSection3.getDisplayName()))
                txtAllJobs.setText(tileDataSection3.getDisplayName());
            // The tile ID is read from tileDataSection3 at click time, so after a network refresh
            // the link opens the list for the refreshed tile.
            txtAllJobs.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ((MainActivity) getActivity()).goToJobListFragment(tileDataSection3.getTileID());
                }
            });

            TextView txtRecommendedJobs = (TextView) view.findViewById(R.id.txt_home_tile_recommended_jobs);
            if (tileDataSection5 != null && CommonUtil.checkNull(tileDataSection5.getDisplayName()))
                txtRecommendedJobs.setText(tileDataSection5.getDisplayName());
            // Passes the whole section 5 tile to MainActivity rather than only its ID. Section 5
            // has no populate method; populateScreen only shows or hides its container.
            txtRecommendedJobs.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ((MainActivity) getActivity()).goToJobListFragment(tileDataSection5);
                }
            });

            RelativeLayout linearTakeFeedBack = (RelativeLayout) view.findViewById(R.id.relative_home_tile_section_4);
            // Section 4 opens the practice interview screen, seeded with the tags of
            // tileDataSection4. That field is set only in populateScreen, so the tags come from
            // the latest data that was painted.
            linearTakeFeedBack.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Fragment mFragment = new PracticeInterviewFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("job_tags", tileDataSection4.getTags());
                    mFragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.frame_main, mFragment);
                    mFragmentTransaction.addToBackStack("PracticeInterviewFragment");
                    mFragmentTransaction.commit();
                }
            });

            // Shows the permission bar unless every permission is granted or permanently denied
            LinearLayout relativePermissions = (LinearLayout) view.findViewById(R.id.linear_m_permission);
            // All four runtime permissions must be granted to hide the bar directly. Below Android
            // M, if any is missing, none of the branches touch the bar, so it keeps the visibility
            // set in the layout.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                relativePermissions.setVisibility(View.GONE);
            } else {
                // The else-if chain makes the bar visible for the first permission, checked in the
                // order camera, audio, write, read, for which no rationale would be shown. Only
                // when a rationale would be shown for all four is it hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        relativePermissions.setVisibility(View.VISIBLE);
                    else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                        relativePermissions.setVisibility(View.VISIBLE);
                    else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        relativePermissions.setVisibility(View.VISIBLE);
                    else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        relativePermissions.setVisibility(View.VISIBLE);
                    else
                        relativePermissions.setVisibility(View.GONE);
                }
            }

            TextView txtSettings = (TextView) view.findViewById(R.id.txt_job_list_settings);
            txtSettings.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Opens this app's own system settings page, addressed by a "package:" URI
                    // built from the running package name, so the user can grant permissions
                    // there. The result code 324 is not handled in this class.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 324);
                }
            });

            // The help bar's visibility is kept in MainActivity, so closing it lasts across leaving
            // and returning to this screen.
            final RelativeLayout relativeLayoutHelpBar = (RelativeLayout) view.findViewById(R.id.linear_help_bar);
            // The flag is read on every onStart, so once the close handler clears it, the bar
            // stays hidden when the user comes back.
            if (((MainActivity) getActivity()).isHelpBarVisibilityFlag())
                relativeLayoutHelpBar.setVisibility(View.VISIBLE);
            else
                relativeLayoutHelpBar.setVisibility(View.GONE);

            relativeLayoutHelpBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses an expanded search action view before leaving for help. menu is
                    // null until onCreateOptionsMenu has run.
                    if (menu != null)
                        menu.findItem(R.id.search).collapseActionView();

                    FragmentManager localFragmentManager = getFragmentManager();
                    FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
                    localFragmentTransaction.replace(R.id.frame_main, new HelpFragment());
                    localFragmentTransaction.addToBackStack("HelpFragment");
                    localFragmentTransaction.commit();
                }
            });

            // Looked up through the activity's full view tree, not under view, so it is found
            // wherever the close button sits in the activity's hierarchy.
            final TextView textViewHelpClose = (TextView) getActivity().findViewById(R.id.txt_home_help_close);
            textViewHelpClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the bar now and also clears the activity flag, so the next onStart
                    // keeps it hidden. The analytics call is wrapped separately so a tracking
                    // failure cannot undo either step.
                    relativeLayoutHelpBar.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).setHelpBarVisibilityFlag(false);
                    try {
                        ((MainActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_HELP_BAR_CLOSED, "Help and Support");
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            // Any failure above stops the remaining listener setup for this onStart. It is logged
            // to Crashlytics instead of crashing the screen.
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Loads the cached home tiles, then the cached jobs stored under section 1's tile ID, which is
     * the same key requestCompleted uses in insertJobs. The cached screen is painted only when
     * both exist. The network refresh is then always started.
     */
    private void getJobsFromDB() {
        try {
            HomeTileRes homeTileResFromDB = new DatabaseHelper(getActivity()).getHomeTiles();
            JobRes jobRes = null;
            // Jobs are cached per tile ID, so without a cached section 1 there is no key to look
            // them up, and jobRes stays null.
            if (homeTileResFromDB != null && homeTileResFromDB.getResponse().getSection1() != null)
                jobRes = new DatabaseHelper(getActivity()).getJobs(homeTileResFromDB.getResponse().getSection1().getTileData().getTileID());

            if (homeTileResFromDB != null && jobRes != null) {
                if (homeTileResFromDB.getResponse().getSection1() != null)
                    tileDataSection1 = homeTileResFromDB.getResponse().getSection1().getTileData();
                listTileDataSection2 = sortListBasedOnPriority(homeTileResFromDB.getResponse().getSection2().getTileData());
                if (homeTileResFromDB.getResponse().getSection3() != null)
                    tileDataSection3 = homeTileResFromDB.getResponse().getSection3().getTileData();
                if (homeTileResFromDB.getResponse().getSection5() != null)
                    tileDataSection5 = homeTileResFromDB.getResponse().getSection5().getTileData();
                populateScreen(homeTileResFromDB, jobRes);
            }
            // Receives the cached tiles, possibly null, only so it can decide whether to show the
            // progress view. A non-null cache keeps the old screen visible while the refresh runs.
            APIHomeScreen(homeTileResFromDB);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Paints every section from a tile response and a job response. It is called for cached data
     * and again for fresh network data, so each section's populate method must clear what it built
     * on the previous call. Sections 1, 2 and 3 are required; if any is missing, only the empty
     * view is shown.
     */
    public void populateScreen(HomeTileRes homeTileResFromDB, JobRes jobRes) {
        try {
            TextView txtError = (TextView) view.findViewById(R.id.txt_home_error);
            txtError.setVisibility(View.GONE);
            LinearLayout linearSection_main = (LinearLayout) view.findViewById(R.id.linear_home_tile_main);
            LinearLayout linearSection_1 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_1);
            LinearLayout linearSection_2 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_2);
            LinearLayout linearSection_3 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_3);
            RelativeLayout linearSection_0 = (RelativeLayout) view.findViewById(R.id.linear_home_tile_section_0);
            RelativeLayout linearSection_4 = (RelativeLayout) view.findViewById(R.id.relative_home_tile_section_4);
            LinearLayout linearSection_5 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_5);
            LinearLayout linearSection_6 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_6);
            TextView txtSection1 = (TextView) view.findViewById(R.id.txt_home_section_1_title);
            TextView txtSection2 = (TextView) view.findViewById(R.id.txt_home_section_2_title);

            // The fields are refreshed here as well, because when called from requestCompleted
            // only section 1 has just been stored. Sections 4 and 6 and the banner are assigned
            // only in this method.
            if (homeTileResFromDB != null && homeTileResFromDB.getResponse().getSection1() != null &&
                    homeTileResFromDB.getResponse().getSection2() != null && homeTileResFromDB.getResponse().getSection3() != null) {
                listTileDataSection2 = sortListBasedOnPriority(homeTileResFromDB.getResponse().getSection2().getTileData());
                if (homeTileResFromDB.getResponse().getSection1() != null)
                    tileDataSection1 = homeTileResFromDB.getResponse().getSection1().getTileData();
                if (homeTileResFromDB.getResponse().getSection3() != null)
                    tileDataSection3 = homeTileResFromDB.getResponse().getSection3().getTileData();
                if (homeTileResFromDB.getResponse().getSection5() != null)
                    tileDataSection5 = homeTileResFromDB.getResponse().getSection5().getTileData();
                if (homeTileResFromDB.getResponse().getSection6() != null)
                    tileDataSection6 = homeTileResFromDB.getResponse().getSection6().getTileData();
                if (homeTileResFromDB.getResponse().getSection4() != null)
                    tileDataSection4 = homeTileResFromDB.getResponse().getSection4().getTileData();
                if (homeTileResFromDB.getResponse().getNewsection0() != null) {
                    // Empties the previous banner list object before the field is pointed at the
                    // new list from the response.
                    if (listTileDataSection0 != null)
                        listTileDataSection0.clear();

                    listTileDataSection0 = homeTileResFromDB.getResponse().getNewsection0().getTileData();
                    section0Enabled = homeTileResFromDB.getResponse().getNewsection0().isEnabled();
                }

                // Concatenating with "" makes a null section name display as the text "null"
                // rather than throwing.
                txtSection1.setText("" + homeTileResFromDB.getResponse().getSection1().getSectionName());
                txtSection2.setText("" + homeTileResFromDB.getResponse().getSection2().getSectionName());

                linearSection_main.setVisibility(View.VISIBLE);

                if (tileDataSection1.isEnabled() && listTileDataSection2.size() > 0 && tileDataSection3.isEnabled()) {
                    linearSection_1.setVisibility(View.VISIBLE);
                    linearSection_2.setVisibility(View.VISIBLE);
                    linearSection_3.setVisibility(View.VISIBLE);
                } else if (!tileDataSection1.isEnabled() && !tileDataSection3.isEnabled()) {
                    linearSection_1.setVisibility(View.GONE);
                    linearSection_2.setVisibility(View.VISIBLE);
                    linearSection_3.setVisibility(View.GONE);
                } else if (!tileDataSection1.isEnabled() && tileDataSection3.isEnabled()) {
                    linearSection_1.setVisibility(View.GONE);
                    linearSection_2.setVisibility(View.VISIBLE);
                    linearSection_3.setVisibility(View.VISIBLE);
                } else if (tileDataSection1.isEnabled() && !tileDataSection3.isEnabled()) {
                    linearSection_1.setVisibility(View.VISIBLE);
                    linearSection_2.setVisibility(View.VISIBLE);
                    linearSection_3.setVisibility(View.GONE);
                }

                // jobRes must be non-null here; getJobsFromDB and requestCompleted only call this
                // method with a job response present.
                if (tileDataSection1.isEnabled() && jobRes.getResponse().getJobs().size() > 0) {
                    linearSection_1.setVisibility(View.VISIBLE);
                    populateSection1(jobRes);
                } else
                    linearSection_1.setVisibility(View.GONE);

                // The size check is safe because sortListBasedOnPriority never returns null; a
                // missing or empty list comes back as a new empty list.
                if (listTileDataSection2.size() > 0) {
                    linearSection_2.setVisibility(View.VISIBLE);
                    populateSection2(homeTileResFromDB);
                } else {
                    linearSection_2.setVisibility(View.GONE);
                }

                // The banner needs three things: a newsection0 block seen at least once, at least
                // one tile, and the enabled flag from that block.
                if (listTileDataSection0 != null && listTileDataSection0.size() > 0 && section0Enabled) {
                    linearSection_0.setVisibility(View.VISIBLE);
                    populateSection0();
                } else {
                    linearSection_0.setVisibility(View.GONE);
                }

                if (tileDataSection6 != null && tileDataSection6.isEnabled()) {
                    linearSection_6.setVisibility(View.VISIBLE);
                    populateSection6();
                } else
                    linearSection_6.setVisibility(View.GONE);

                if (tileDataSection4 != null && tileDataSection4.isEnabled()) {
                    linearSection_4.setVisibility(View.VISIBLE);
                    populateSection4();
                } else {
                    linearSection_4.setVisibility(View.GONE);
                }

                // Section 5 is only shown or hidden here. Its label and click handler are set in
                // onStart.
                if (tileDataSection5 != null && tileDataSection5.isEnabled())
                    linearSection_5.setVisibility(View.VISIBLE);
                else
                    linearSection_5.setVisibility(View.GONE);
            } else {
                TextView txtEmptyView = (TextView) view.findViewById(R.id.txt_home_empty_view);
                txtEmptyView.setVisibility(View.VISIBLE);
                linearSection_main.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Looks up the section 6 image in the activity's view tree and loads it with a landscape
     * placeholder. Tapping it marks the practice pop-up as shown in MainActivity before switching
     * to the practice-interviews drawer entry.
     */
    private void populateSection6() {
        try {
            ImageView imageView = (ImageView) getActivity().findViewById(R.id.img_home_tile_section_6);
            // Picasso runs only when CommonUtil.checkNull accepts the URL. Otherwise the ImageView
            // keeps whatever the layout gave it.
            if (CommonUtil.checkNull(tileDataSection6.getImageURL()))
                Picasso.with(getActivity()).load(tileDataSection6.getImageURL()).placeholder(R.drawable.img_placeholder_landscape).into(imageView);

            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ((MainActivity) getActivity()).setPracticePopUpShown(true);
                    CommonUtil.drawerSelectionItem(CommonUtil.DRAWER_PRACTICE_INTERVIEWS, getFragmentManager().beginTransaction(), getActivity());
                }
            });
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Rebuilds the banner carousel with one TextSliderView per tile in listTileDataSection0, in
     * list order. That order is what lets the click listener map the slider's current position
     * back to a tile.
     */
    private void populateSection0() {
        try {
            bannerSlider = (SliderLayout) view.findViewById(R.id.pager_home_banner);
            // populateScreen can run twice per visit (cache, then network), so the old slides are
            // removed before new ones are added.
            if (bannerSlider.getChildCount() > 0)
                bannerSlider.removeAllSliders();

            for (int i = 0; i < listTileDataSection0.size(); i++) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                if (CommonUtil.checkNull(listTileDataSection0.get(i).getImageURL()))
                    textSliderView.image(listTileDataSection0.get(i).getImageURL());

                // A name tag of "NULL" in any letter case, or one rejected by checkNull, gives an
                // empty description, so no caption text is shown.
                if (CommonUtil.checkNull(listTileDataSection0.get(i).getNameTags()) && !listTileDataSection0.get(i).getNameTags().equalsIgnoreCase("NULL"))
                    textSliderView.description(listTileDataSection0.get(i).getNameTags());
                else
                    textSliderView.description("");

                textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", listTileDataSection0.get(i).getNameTags());

                // The tile is found by the slider's current position, not by the slider argument.
                // The type then decides the action: "list" opens a job list, "youtube" plays a
                // video, "video" opens help, and "opporunity" with a non-empty value opens one
                // job. Any other type, or a null type, does nothing.
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {

                        if (listTileDataSection0.get(bannerSlider.getCurrentPosition()).getType() != null) {
                            if (listTileDataSection0.get(bannerSlider.getCurrentPosition()).getType().equalsIgnoreCase("list")) {

                                // This try covers only the "list" branch. Failures in the other
                                // branches reach the outer catch in populateSection0 only if they
                                // happen while slides are being built, not on a later click.
                                try {
                                    ((MainActivity) getActivity()).isHomePage = false;

                                    Fragment mFragment = new JobListFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("jobData", null);
                                    bundle.putInt("tile_ID", listTileDataSection0.get(bannerSlider.getCurrentPosition()).getTileID());
                                    bundle.putStringArrayList("job_tags", listTileDataSection0.get(bannerSlider.getCurrentPosition()).getTags());
                                    mFragment.setArguments(bundle);
                                    // This replace is not added to the back stack, unlike the
                                    // "video" branch below, so pressing back does not return to
                                    // the home screen from here.
                                    mFragmentTransaction.replace(R.id.frame_main, mFragment);
                                    mFragmentTransaction.commit();
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug())
                                        e.printStackTrace();
                                }
                            } else if (listTileDataSection0.get(bannerSlider.getCurrentPosition()).getType().equalsIgnoreCase("youtube")) {

                                videoID = listTileDataSection0.get(bannerSlider.getCurrentPosition()).getValue();
                                if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
                                    // Per the YouTube player API, the arguments after the video ID
                                    // are a start time of 50 milliseconds, autoplay on, and
                                    // lightbox mode on.
                                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY",
                                            videoID, 50, true, true);
                                    getActivity().startActivity(intent);
                                } else
                                    Toast.makeText(getActivity(), "Youtube app not available", Toast.LENGTH_SHORT).show();
                            } else if (listTileDataSection0.get(bannerSlider.getCurrentPosition()).getType().equalsIgnoreCase("video")) {

                                ((MainActivity) getActivity()).isHomePage = false;

                                Fragment mFragment = new HelpFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                                mFragmentTransaction.replace(R.id.frame_main, mFragment);
                                mFragmentTransaction.addToBackStack("Help Fragment");
                                // commitAllowingStateLoss lets the switch go through even if the
                                // activity has already saved its state, at the cost of that
                                // transaction not being restored.
                                mFragmentTransaction.commitAllowingStateLoss();
                            } else if (listTileDataSection0.get(bannerSlider.getCurrentPosition()).getType().equalsIgnoreCase("opporunity")
                                    && CommonUtil.checkNull(listTileDataSection0.get(bannerSlider.getCurrentPosition()).getValue())) {

                                ((MainActivity) getActivity()).isHomePage = false;

                                Fragment mFragment = new JobsDetailFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                                Bundle bundle = new Bundle();
                                // The tile's value is passed as the job ID; JobsDetailFragment
                                // receives no serialized job in this branch.
                                bundle.putString("BUNDLE_JOB_ID", listTileDataSection0.get(bannerSlider.getCurrentPosition()).getValue());
                                bundle.putString("BUNDLE_NAV_SHARE", "BUNDLE_NAV_SHARE");
                                bundle.putBoolean("JOBS", true);
                                mFragment.setArguments(bundle);
                                mFragmentTransaction.replace(R.id.frame_main, mFragment);
                                mFragmentTransaction.commitAllowingStateLoss();
                            }

                        }
                    }
                });

                // The transformer, indicator, animation and duration are reapplied for every
                // slide. A new empty page-change listener is also added each time, so n tiles
                // register n listeners.
                bannerSlider.addSlider(textSliderView);
                bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                bannerSlider.setCustomAnimation(new DescriptionAnimation());
                // Sets the auto-cycle interval to 4000 ms, so with three tiles the banner returns
                // to the first slide after 12 seconds.
                bannerSlider.setDuration(4000);
                bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the horizontal job strip entirely in code: one column per job holding a square image
     * card, the company name, the title, and a price badge for paid interviews. Tapping a column
     * opens that job's details.
     */
    private void populateSection1(JobRes jobRes) {
        LinearLayout linearHorizontal = (LinearLayout) view.findViewById(R.id.linear_horizontal_section_1);
        // Clears the jobs from the previous paint (cache or earlier refresh) so the strip is not
        // duplicated.
        linearHorizontal.removeAllViews();

        try {
            // The loop variable is final because each column's click listener captures it and
            // serializes that exact job into the details screen.
            for (final JobRes.Response.Jobs jobs : jobRes.getResponse().getJobs()) {
                final LinearLayout linearLayout = new LinearLayout(getActivity());
                // Each column is margin_120 wide with margin_5 on both sides, so the strip scrolls
                // or fills depending on how many jobs are returned, up to the 30 requested per
                // page.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_120), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_5), 0, ((int) getResources().getDimension(R.dimen.margin_5)), 0);
                linearLayout.setPadding((int) getResources().getDimension(R.dimen.margin_5), 0, (int) getResources().getDimension(R.dimen.margin_5), 0);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                CardView cardView = new CardView(getActivity());
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_120),
                        (int) getResources().getDimension(R.dimen.margin_120));
                cardParams.gravity = Gravity.CENTER_HORIZONTAL;
                cardView.setLayoutParams(cardParams);
                try {
                    // Elevation is applied only on Lollipop and newer. On older versions the card
                    // keeps its default look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cardView.setCardElevation(10);

                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                }

                SquareImageView imageView = new SquareImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding((int) getResources().getDimension(R.dimen.margin_5), 0, (int) getResources().getDimension(R.dimen.margin_5), 0);

                if (CommonUtil.checkNull(jobs.getLargeImageURL()))
                    Picasso.with(getActivity()).load(jobs.getLargeImageURL()).placeholder(R.drawable.img_placeholder_portrait).into(imageView);

                CustomTextView txtCompanyName = new CustomTextView(getActivity());
                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParams.gravity = Gravity.CENTER_VERTICAL;
                txtParams.topMargin = (int) getResources().getDimension(R.dimen.margin_4);
                txtCompanyName.setLayoutParams(txtParams);
                txtCompanyName.setTextColor(Color.BLACK);
                txtCompanyName.setText("" + jobs.getOrgName());
                txtCompanyName.setGravity(Gravity.CENTER_VERTICAL);
                txtCompanyName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtCompanyName.setMinLines(1);
                txtCompanyName.setMaxLines(2);

                final CustomTextView txtOpportunityTitle = new CustomTextView(getActivity());
                LinearLayout.LayoutParams txtParamsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParamsTitle.gravity = Gravity.CENTER_VERTICAL;
                txtOpportunityTitle.setLayoutParams(txtParamsTitle);
                txtOpportunityTitle.setTextColor(getResources().getColor(R.color.primary));
                txtOpportunityTitle.setTypeface(null, Typeface.BOLD);
                // Appending a newline makes a one-line title take two lines under the two-line
                // cap, so titles of different lengths give columns of the same text height.
                txtOpportunityTitle.setText(jobs.getTitle() + "\n");
                txtOpportunityTitle.setGravity(Gravity.CENTER_VERTICAL);
                txtOpportunityTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtCompanyName.setMinLines(1);
                txtOpportunityTitle.setMaxLines(2);

                RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams relativePaidParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayout.setBackgroundResource(R.drawable.background_paid_jobs);
                relativeLayout.setLayoutParams(relativePaidParams);
                relativeLayout.setPadding((int) getResources().getDimension(R.dimen.margin_5), 0, (int) getResources().getDimension(R.dimen.margin_5), 0);

                if (jobs.isPaidInterview()) {
                    LinearLayout linearLayoutPaid = new LinearLayout(getActivity());
                    RelativeLayout.LayoutParams paidParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    paidParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    LinearLayout.LayoutParams imgRupeeParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_15),
                            (int) getResources().getDimension(R.dimen.margin_15));
                    ImageView imgRupee = new ImageView(getActivity());
                    imgRupee.setImageResource(R.drawable.ic_rupee);
                    imgRupeeParams.gravity = Gravity.CENTER_VERTICAL;
                    imgRupee.setLayoutParams(imgRupeeParams);

                    linearLayoutPaid.setLayoutParams(paidParams);

                    CustomTextView txtPaidJobs = new CustomTextView(getActivity());
                    LinearLayout.LayoutParams txtPaidParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    txtPaidParams.gravity = Gravity.CENTER_VERTICAL;
                    txtPaidJobs.setLayoutParams(txtPaidParams);
                    txtPaidJobs.setTextColor(getResources().getColor(R.color.white));
                    txtPaidJobs.setTypeface(null, Typeface.BOLD);
                    // Concatenation turns the price into text whatever its type; a null price
                    // would show as "null".
                    txtPaidJobs.setText("" + jobs.getPrice());
                    txtPaidJobs.setGravity(Gravity.CENTER_VERTICAL);
                    txtPaidJobs.setTextSize(10);
                    txtPaidJobs.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    txtPaidJobs.setMaxLines(1);

                    linearLayoutPaid.addView(imgRupee);
                    linearLayoutPaid.addView(txtPaidJobs);
                    relativeLayout.addView(linearLayoutPaid);
                }

                cardView.addView(imageView);
                linearLayout.addView(cardView);
                linearLayout.addView(txtCompanyName);
                linearLayout.addView(txtOpportunityTitle);

                // The badge container is built for every job but attached only for paid
                // interviews.
                if (jobs.isPaidInterview())
                    linearLayout.addView(relativeLayout);

                linearHorizontal.addView(linearLayout);

                linearLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        try {
                            // Each tap opens the job details screen on the back stack, so back
                            // returns here. The job is passed as a serializable and JOBS is set to
                            // true.
                            Fragment mFragment = new JobsDetailFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("jobData", jobs);
                            bundle.putBoolean("JOBS", true);
                            mFragment.setArguments(bundle);
                            mFragmentTransaction.replace(R.id.frame_main, mFragment);
                            mFragmentTransaction.addToBackStack("JobsDetailFragment");
                            mFragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Lays section 2 out as a grid of two-card rows in sorted priority order. Each card opens the
     * job list for its tile through MainActivity.
     */
    private void populateSection2(HomeTileRes homeTileRes) {
        try {
            LinearLayout linearGrid = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_2_grid);
            // Clears the earlier paint, so a second call rebuilds the grid instead of appending to
            // it.
            linearGrid.removeAllViews();

            // Two tiles per row
            for (int i = 0; i < listTileDataSection2.size(); i = i + 2) {
                // Copies of the loop index are needed because the listeners run later, when i has
                // moved on. finalI and finalI1 fix the left and right tile of this row.
                final int finalI = i;

                LinearLayout linearHorizontal = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_5), 0,
                        (int) getResources().getDimension(R.dimen.margin_5), (int) getResources().getDimension(R.dimen.margin_5));
                linearHorizontal.setPadding((int) getResources().getDimension(R.dimen.margin_5), (int) getResources().getDimension(R.dimen.margin_5),
                        (int) getResources().getDimension(R.dimen.margin_5), (int) getResources().getDimension(R.dimen.margin_5));
                linearHorizontal.setLayoutParams(layoutParams);
                linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);

                CardView cardView_1 = new CardView(getActivity());
                // Width 0 with weight 1 makes the two cards share the row evenly, with the
                // margin_15 spacer between them.
                LinearLayout.LayoutParams cardParams_1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                cardParams_1.weight = 1;
                cardView_1.setLayoutParams(cardParams_1);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cardView_1.setCardElevation(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SquareImageView imageView_1 = new SquareImageView(getActivity());
                LinearLayout.LayoutParams imageParams_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageParams_1.gravity = Gravity.CENTER;
                imageView_1.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView_1.setLayoutParams(imageParams_1);

                if (CommonUtil.checkNull(listTileDataSection2.get(i).getImageURL()))
                    Picasso.with(getActivity()).load(listTileDataSection2.get(i).getImageURL()).placeholder(R.drawable.img_placeholder_portrait).into(imageView_1);
                cardView_1.addView(imageView_1);

                cardView_1.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ((MainActivity) getActivity()).goToJobListFragment(listTileDataSection2.get(finalI));
                    }
                });

                linearHorizontal.addView(cardView_1);

                View dummyView = new View(getActivity());
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_15), LinearLayout.LayoutParams.MATCH_PARENT);
                dummyView.setLayoutParams(viewParams);
                linearHorizontal.addView(dummyView);

                // With an odd count the last row has only the left card. For example, five tiles
                // give rows (0,1), (2,3) and (4); in the last row the spacer is hidden, so the
                // single weighted card fills the row's full width.
                if ((i + 1) < listTileDataSection2.size()) {
                    final int finalI1 = i + 1;
                    CardView cardView_2 = new CardView(getActivity());
                    LinearLayout.LayoutParams cardParams_2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    cardParams_2.weight = 1;
                    cardView_2.setLayoutParams(cardParams_2);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cardView_2.setCardElevation(10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SquareImageView imageView_2 = new SquareImageView(getActivity());
                    // Reuses the left card's params object; both images match their parent and are
                    // centred.
                    imageView_2.setLayoutParams(imageParams_1);

                    if (CommonUtil.checkNull(listTileDataSection2.get(i + 1).getImageURL()))
                        Picasso.with(getActivity()).load(listTileDataSection2.get(i + 1).getImageURL()).placeholder(R.drawable.img_placeholder_portrait).into(imageView_2);

                    imageView_2.setScaleType(ImageView.ScaleType.FIT_XY);
                    cardView_2.addView(imageView_2);
                    linearHorizontal.addView(cardView_2);

                    cardView_2.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            ((MainActivity) getActivity()).goToJobListFragment(listTileDataSection2.get(finalI1));
                        }
                    });
                } else {
                    dummyView.setVisibility(View.GONE);
                }

                linearGrid.addView(linearHorizontal);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Only loads the section 4 image, found in the activity's view tree, with a landscape
     * placeholder. The tap handler for this section is attached in onStart.
     */
    private void populateSection4() {
        try {

            ImageView imageView = (ImageView) getActivity().findViewById(R.id.img_home_tile_section_4);
            if (CommonUtil.checkNull(tileDataSection4.getImageURL()))
                Picasso.with(getActivity()).load(tileDataSection4.getImageURL()).placeholder(R.drawable.img_placeholder_landscape).into(imageView);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts the home-tile request. The progress view replaces the main content only when no
     * cached tiles were available, so cached data stays on screen during the refresh.
     */
    private void APIHomeScreen(HomeTileRes tileRes) {
        try {
            if (getActivity() != null) {
                LinearLayout linearPd = (LinearLayout) view.findViewById(R.id.linear_home_pd);
                TextView txtError = (TextView) view.findViewById(R.id.txt_home_error);
                LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linear_home_tile_main);

                if (tileRes == null) {
                    linearMain.setVisibility(View.GONE);
                    linearPd.setVisibility(View.VISIBLE);
                    txtError.setVisibility(View.GONE);
                }
            }

            GetDataGenericReq mRequest = new GetDataGenericReq();
            UserInfo userInfo = null;
            // The request is still sent without credentials if no activity or user info is
            // available. In that case only an empty GetDataGenericReq is serialized.
            if (getActivity() != null)
                userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                mRequest.setEmailID(userInfo.getEmail());
                mRequest.setUserSecurityToken(userInfo.getUserSecurityToken());
            }

            Gson mGson = new Gson();
            // The field is overwritten by each request so that onPause cancels the most recent
            // one. This instance is the callback target passed to BackendTask.
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(mGson.toJson(mRequest), "getHomeScreenTiles");
        } catch (Exception mE) {
            Crashlytics.logException(mE);
        }
    }

    @Override
    public void homeScreenCompleted(Object result) {
        super.requestCompleted(result);
        TextView txtError = null;
        LinearLayout linearMain = null, linearPd = null;
        try {
            if (getActivity() != null) {
                linearPd = (LinearLayout) view.findViewById(R.id.linear_home_pd);
                txtError = (TextView) view.findViewById(R.id.txt_home_error);
                linearMain = (LinearLayout) view.findViewById(R.id.linear_home_tile_main);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        try {
            Gson mGson = new Gson();
            // Stored in the field, not a local variable, because requestCompleted reads it
            // afterwards to save and paint the tiles. A cast failure or malformed JSON is caught
            // and logged below.
            homeTileRes = mGson.fromJson(((String) result), HomeTileRes.class);

            if (homeTileRes != null && homeTileRes.getStatus() != null) {
                int errorCode = homeTileRes.getStatus().getResCode();
                if (homeTileRes.getStatus().getResCode() == 10001 && homeTileRes.getResponse() != null) {
                    // Each section is overwritten only when both its block and its tile data are
                    // present, so a partial response keeps the earlier cached values for the
                    // missing sections.
                    if (homeTileRes.getResponse().getSection1() != null && homeTileRes.getResponse().getSection1().getTileData() != null)
                        tileDataSection1 = homeTileRes.getResponse().getSection1().getTileData();
                    if (homeTileRes.getResponse().getSection2() != null && homeTileRes.getResponse().getSection2().getTileData() != null)
                        listTileDataSection2 = sortListBasedOnPriority(homeTileRes.getResponse().getSection2().getTileData());
                    if (homeTileRes.getResponse().getSection3() != null && homeTileRes.getResponse().getSection3().getTileData() != null)
                        tileDataSection3 = homeTileRes.getResponse().getSection3().getTileData();
                    if (homeTileRes.getResponse().getSection5() != null && homeTileRes.getResponse().getSection5().getTileData() != null)
                        tileDataSection5 = homeTileRes.getResponse().getSection5().getTileData();

                    // The how-it-works video ID goes into the ES_preference file under VIDEO_ID
                    // for use elsewhere. apply writes it asynchronously.
                    SharedPreferences pref = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("VIDEO_ID", homeTileRes.getResponse().getHowItWorkVideoID());
                    editor.apply();
                    // Chains the second request. The jobs requested there are for section 1's
                    // tags, and their arrival completes the refresh.
                    APISection1(homeTileRes);
                } else {
                    // The error text replaces the progress view only when the main container has
                    // no child views. A non-10001 code on a screen already showing content leaves
                    // that content in place.
                    if (linearMain != null && linearMain.getChildCount() == 0) {
                        txtError.setVisibility(View.VISIBLE);
                        linearPd.setVisibility(View.GONE);
                        ((SuperActivity) getActivity()).setErrorMsg(txtError, errorCode);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void errorCallBack(Object result) {
        super.errorCallBack(result);

        LinearLayout pd = null, linearMain = null, linearSection1 = null, linearSection2 = null;
        TextView txtError = null, txtView = null;
        try {
            if (getActivity() != null) {
                pd = (LinearLayout) view.findViewById(R.id.linear_home_pd);
                linearMain = (LinearLayout) view.findViewById(R.id.linear_home_tile_main);
                linearSection1 = (LinearLayout) view.findViewById(R.id.linear_horizontal_section_1);
                linearSection2 = (LinearLayout) view.findViewById(R.id.linear_home_tile_section_2_grid);
                txtError = (TextView) view.findViewById(R.id.txt_home_error);
                txtView = (TextView) view.findViewById(R.id.txt_home_empty_view);
            }

            if (pd != null)
                pd.setVisibility(View.GONE);

            // txtError being non-null also implies the other lookups ran, since all are set
            // together when an activity exists.
            if (linearMain != null && txtError != null && linearSection1.getChildCount() == 0 && linearSection2.getChildCount() == 0) {
                linearMain.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtView.setVisibility(View.GONE);
                txtError.setText(getResources().getString(R.string.error_some_prob));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Asks for the first 30 jobs matching section 1's tags. The response is stored under section
     * 1's tile ID in requestCompleted, and that is the key getJobsFromDB reads on the next visit.
     */
    private void APISection1(HomeTileRes homeTileRes) {
        try {
            JobReq mRequest = new JobReq();

            if (homeTileRes.getResponse() != null && homeTileRes.getResponse().getSection1() != null)
                mRequest.setTags(homeTileRes.getResponse().getSection1().getTileData().getTags());
            if (getActivity() != null) {
                UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
                if (userInfo != null) {
                    mRequest.setEmailID(userInfo.getEmail());
                    mRequest.setUserSecurityToken(userInfo.getUserSecurityToken());
                }
            }
            mRequest.setItemsPerPage(30);
            mRequest.setPageNumber(1);

            Gson mGson = new Gson();
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(mGson.toJson(mRequest), "getJobs");
        } catch (Exception mE) {
            Crashlytics.logException(mE);
        }
    }

    @Override
    public void requestCompleted(Object result) {
        super.requestCompleted(result);
        LinearLayout linearPd = null;
        TextView txtError = null;
        LinearLayout linearMain = null;
        try {
            if (getActivity() != null) {
                linearPd = (LinearLayout) view.findViewById(R.id.linear_home_pd);
                txtError = (TextView) view.findViewById(R.id.txt_home_error);
                linearMain = (LinearLayout) view.findViewById(R.id.linear_home_tile_main);

                // The progress view is hidden before parsing, so it disappears on failure codes
                // and parse errors as well.
                if (linearPd != null)
                    linearPd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        try {
            Gson mGson = new Gson();
            JobRes jobRes = mGson.fromJson(((String) result), JobRes.class);
            if (jobRes != null && jobRes.getStatus() != null) {
                int errorCode = jobRes.getStatus().getResCode();

                if (jobRes.getStatus().getResCode() == 10001) {
                    // Saves the tiles and the jobs (keyed by section 1's tile ID) before painting,
                    // so the next onStart can paint this same data from the cache right away.
                    new DatabaseHelper(getActivity()).insertHomeTiles(homeTileRes);
                    tileDataSection1 = homeTileRes.getResponse().getSection1().getTileData();
                    new DatabaseHelper(getActivity()).insertJobs(jobRes, homeTileRes.getResponse().getSection1().getTileData().getTileID());
                    populateScreen(homeTileRes, jobRes);
                } else {
                    if (linearMain != null && linearMain.getChildCount() == 0 && txtError != null) {
                        txtError.setVisibility(View.VISIBLE);
                        ((SuperActivity) getActivity()).setErrorMsg(txtError, errorCode);
                    }
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Sorts the given list in place by ascending priority and returns the same list. Because of
     * this, the section 2 list inside the HomeTileRes passed in is reordered too. A null or empty
     * input yields a new empty list, so callers can use size() without a null check.
     */
    private ArrayList<HomeTileRes.Response.TileData> sortListBasedOnPriority(final ArrayList<HomeTileRes.Response.TileData> tileDataArrayList) {
        try {
            if (tileDataArrayList != null && tileDataArrayList.size() > 0) {
                Collections.sort(tileDataArrayList, new Comparator<HomeTileRes.Response.TileData>() {
                    @Override
                    public int compare(HomeTileRes.Response.TileData jobs1, HomeTileRes.Response.TileData jobs2) {
                        // A null tile compares equal to everything, so it never forces a swap. For
                        // example, priorities 3, 1 and 2 sort to 1, 2 and 3.
                        return (jobs1 != null && jobs2 != null) ? jobs1.getPriority() - jobs2.getPriority() : 0;
                    }
                });
            } else
                return new ArrayList<HomeTileRes.Response.TileData>();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

        // If sorting throws, the list is returned as far as Collections.sort had reached, rather
        // than null.
        return tileDataArrayList;
    }

    /**
     * Keeps the menu so the help bar can collapse search and onDestroy can hide it again. Search
     * is made visible only while this screen's menu is active.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            this.menu = menu;
            menu.findItem(R.id.search).setVisible(true);
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows a non-cancelable practice pop-up, so back and outside taps do not close it. "Skip now"
     * only dismisses it; "show now" dismisses it and opens the help screen on the back stack.
     */
    public void displayPracticeInterviewDialog() {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 5);
                // This local view shadows the fragment's view field, so the button lookups below
                // search the pop-up layout, not the home screen.
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_practice_pop_up, null);
                builder.setView(view);
                builder.setCancelable(false);
                // show() both builds and displays the dialog, and returns the instance that the
                // two buttons dismiss.
                final AlertDialog dialog = builder.show();
                TextView txtSkipNow = (TextView) view.findViewById(R.id.txt_practice_skip_now);
                txtSkipNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView txtShow = (TextView) view.findViewById(R.id.txt_practice_show_now);
                txtShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null)
                                dialog.dismiss();
                            FragmentManager localFragmentManager = getFragmentManager();
                            // getFragmentManager can be null once the fragment is detached, in
                            // which case the dialog is only dismissed.
                            if (localFragmentManager != null) {
                                FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
                                localFragmentTransaction.replace(R.id.frame_main, new HelpFragment());
                                localFragmentTransaction.addToBackStack("HelpFragment");
                                localFragmentTransaction.commit();
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        // Cancels only the latest request, because backendTask holds whichever call was made last;
        // if the tile request has already chained into the jobs request, the jobs request is the
        // one cancelled. The next onStart starts the refresh again.
        super.onPause();
        try {
            if (backendTask != null) {
                backendTask.cancelTask(true);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Hides search on the menu kept from onCreateOptionsMenu, so the next screen does not
            // inherit the visible search item.
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.search);
                if (item != null)
                    item.setVisible(false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
