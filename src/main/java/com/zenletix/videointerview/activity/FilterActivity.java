/*
 * Shows a job filter screen whose drop-down lists are filled from reference data kept in a local
 * database, and returns the chosen filter to the calling activity. onStart reads saved list
 * positions from shared preferences, loads the salary bounds, builds a new range seek bar and
 * calls initializeFilterView. That method fills the lists through setFilterList and
 * setFilterSalaryList and then restores the saved positions. Selection listeners record positions
 * in fields shared across the activity. Apply turns the location and minimum salary choices into a
 * JobReq through checkValidation, and Apply, Reset and Back all write the filter and positions
 * back to preferences.
 */
package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.RangeSeekBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class handles filter functionality
 */
public class FilterActivity extends Activity {

    /**
     * Request built on Apply. It is replaced by a new empty one in initializeFilterView and on
     * Reset, and becomes null when checkValidation finds no filter.
     */
    JobReq jobReq;
    RefDataAccess refDataAccess;
    /**
     * Tags passed in by the caller under "job_tags". They are attached to the request on Apply
     * only when non-empty.
     */
    ArrayList<String> tags;
    /**
     * Rebuilt on every onStart from the reference salary bounds.
     */
    RangeSeekBar<Double> seekBar;
    /**
     * Counter shared by the location, industry, company and experience lists. It is never reset,
     * so only the very first selection callback from any of those lists is ignored.
     */
    int selectionCallbacks;
    /**
     * Positions in their lists, where 0 is the title item. They live only in memory and are not
     * saved to preferences.
     */
    int indexCompany;
    int indexIndustry;
    int indexExp;
    /**
     * -1 means no saved position. Both values are loaded from preferences in onStart and written
     * back by storeFilterDataToPref.
     */
    int indexLocation = -1;
    int indexMin = -1;
    /**
     * Separate counter for the salary list, so its first callback is skipped independently of the
     * other lists.
     */
    int salarySelectionCallbacks = 0;
    /**
     * Updated only by the seek bar listener. setFilterSalaryList declares its own local of the
     * same name.
     */
    double minSalary = 0;
    /**
     * Upper bound of the seek bar, read from the "max" entry of the salary reference data.
     */
    double maxSalary = 0;
    double minOriginalSalary = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_list_item_right);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tags = extras.getStringArrayList("job_tags");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before the lists are filled, so the restored indices are available to
        // initializeFilterView.
        getFilterDataFromPref();

        refDataAccess = new RefDataAccess(getBaseContext());
        ArrayList<RefDataRes.Data> salaryList = refDataAccess.getRefDataListFromDB("jobSalary");
        for (RefDataRes.Data data : salaryList) {
            // Only the "min" and "max" codes are used; other entries are ignored. A missing entry
            // leaves the field at its earlier value, which is 0 on the first start.
            if (data.getCode().equals("min")) {
                minOriginalSalary = Double.parseDouble(data.getName());

            } else if (data.getCode().equals("max")) {
                maxSalary = Double.parseDouble(data.getName());
            }
        }

        // A new bar is made on each start, and initializeFilterView swaps it into the layout in
        // place of the old one.
        seekBar = new RangeSeekBar<Double>(minOriginalSalary, maxSalary, getBaseContext());
        initializeFilterView();
    }

    /**
     * This Method Initialize and populate the data in filter view
     */
    public void initializeFilterView() {
        // Fresh request each time the view is set up, so Apply validates only the current
        // selections.
        jobReq = new JobReq();
        ImageView txtFiltersReset = (ImageView) findViewById(R.id.filter_reset);
        ImageView imgBack = (ImageView) findViewById(R.id.img_filter_back);
        final Spinner txtFiltersLocation = (Spinner) findViewById(R.id.filter_location);
        final Spinner txtFiltersIndustry = (Spinner) findViewById(R.id.filter_industry);
        final Spinner txtFiltersCompany = (Spinner) findViewById(R.id.filter_company);
        final Spinner txtFiltersExperience = (Spinner) findViewById(R.id.filter_experience);
        final Spinner txtFiltersMinSalary = (Spinner) findViewById(R.id.filter_min_salary);
        TextView txtFiltersApply = (TextView) findViewById(R.id.txt_filter_apply);
        final TextView txtMinSalary = (TextView) findViewById(R.id.txt_salary_filter_min);
        final TextView txtMaxSalary = (TextView) findViewById(R.id.txt_salary_filter_max);
        final TextView txtMinSalaryChanged = (TextView) findViewById(R.id.txt_salary_filter_min_changed);
        try {
            // "0.0" always shows exactly one decimal place, so 5 is shown as "5.0" and 12.345 as
            // "12.3".
            final DecimalFormat decimalFormat = new DecimalFormat("0.0");
            txtMinSalary.setText("" + decimalFormat.format(minOriginalSalary));
            txtMaxSalary.setText("" + decimalFormat.format(maxSalary));

            // The text of this view must parse as a number. Otherwise the catch below logs the
            // error and none of the later setup in this try runs.
            seekBar.setSelectedMinValue(Double.valueOf(txtMinSalaryChanged.getText().toString()));
            seekBar.setSelectedMaxValue(maxSalary);

            // Setup listener
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Double minValue, Double maxValue) {
                    // handle changed range values
                    minSalary = minValue;
                    // Only the lower bound is tracked; the upper bound stays at maxSalary.
                    txtMinSalaryChanged.setText("" + decimalFormat.format(minSalary));
                }
            });

            // add RangeSeekBar to pre-defined layout
            LinearLayout layout = (LinearLayout) findViewById(R.id.range_seekbar_filter);
            // The layout holds at most one bar. Since onStart builds a new bar each time, the
            // earlier one is removed before the new one is added.
            layout.removeAllViews();
            layout.addView(seekBar);

            // Each call resets its list to the title item and replaces the list's selection
            // listener.
            setFilterList(txtFiltersLocation, "jobLocations");
            setFilterList(txtFiltersIndustry, "jobIndustries");
            setFilterList(txtFiltersCompany, "jobCompanies");
            setFilterList(txtFiltersExperience, "jobExperienceLevels");
            setFilterSalaryList(txtFiltersMinSalary, "jobSalary");

            // Location and salary are restored only when a saved index exists. Industry, company
            // and experience use the in-memory fields, which start at 0, the title.
            if (indexLocation != -1)
                txtFiltersLocation.setSelection(indexLocation);
            txtFiltersIndustry.setSelection(indexIndustry);
            txtFiltersCompany.setSelection(indexCompany);
            txtFiltersExperience.setSelection(indexExp);
            if (indexMin != -1)
                txtFiltersMinSalary.setSelection(indexMin);

            // Each touch reloads the list from the database. Returning false leaves the event to
            // the spinner, so it still opens its drop-down.
            txtFiltersLocation.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setFilterList(txtFiltersLocation, "jobLocations");
                    return false;
                }
            });

            txtFiltersIndustry.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    setFilterList(txtFiltersIndustry, "jobIndustries");
                    return false;
                }
            });
            txtFiltersCompany.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setFilterList(txtFiltersCompany, "jobCompanies");
                    return false;
                }
            });
            txtFiltersExperience.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setFilterList(txtFiltersExperience, "jobExperienceLevels");
                    return false;
                }
            });

            txtFiltersMinSalary.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setFilterSalaryList(txtFiltersMinSalary, "jobSalary");
                    return false;
                }
            });

            // Apply, Reset and Back share one listener class that branches on the view id.
            txtFiltersApply.setOnClickListener(new OnClickListener());
            txtFiltersReset.setOnClickListener(new OnClickListener());
            imgBack.setOnClickListener(new OnClickListener());
        } catch (Exception e) {
            // Stack traces are printed only when debug printing is on, but every exception is sent
            // to Crashlytics.
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * This Method Reset the filter data
     *
     * @param reset to reset data
     */
    private void resetFilter(boolean reset) {
        try {
            Spinner txtFiltersLocation = (Spinner) findViewById(R.id.filter_location);
            Spinner txtFiltersIndustry = (Spinner) findViewById(R.id.filter_industry);
            Spinner txtFiltersCompany = (Spinner) findViewById(R.id.filter_company);
            Spinner txtFiltersExperience = (Spinner) findViewById(R.id.filter_experience);
            TextView txtMinSalaryChanged = (TextView) findViewById(R.id.txt_salary_filter_min_changed);
            Spinner txtFiltersMinSalary = (Spinner) findViewById(R.id.filter_min_salary);

            // With false nothing changes. With true every list goes back to its title item and the
            // seek bar minimum goes to 0, shown as "0.0" because a double is appended to the
            // string.
            if (reset) {
                setFilterList(txtFiltersLocation, "jobLocations");
                setFilterList(txtFiltersIndustry, "jobIndustries");
                setFilterList(txtFiltersCompany, "jobCompanies");
                setFilterList(txtFiltersExperience, "jobExperienceLevels");
                setFilterSalaryList(txtFiltersMinSalary, "jobSalary");
                double minValue = 0;
                seekBar.setSelectedMinValue(minValue);
                txtMinSalaryChanged.setText("" + minValue);
                // Cleared here so that the storeFilterDataToPref call that follows Reset saves -1
                // for both positions.
                indexMin = -1;
                indexLocation = -1;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * This Method validates the data populated in filter view
     *
     * @param txtFiltersLocation   Spinner
     * @param txtFiltersCompany    Spinner
     * @param txtFiltersIndustry   Spinner
     * @param jobReq               object
     * @param txtFiltersExperience Spinner
     * @param txtFiltersMinSalary  Spinner
     * @return the filled request, or null when no filter is selected
     */
    private JobReq checkValidation(Spinner txtFiltersLocation, Spinner txtFiltersCompany, Spinner txtFiltersIndustry,
                                   JobReq jobReq, Spinner txtFiltersExperience, Spinner txtFiltersMinSalary) {
        // Set when at least one filter is filled in; it decides whether the request or null is
        // returned.
        boolean check = false;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());

            // The title text "Location" counts as no choice. The stored value is the reference
            // code that matches the shown name, not the name itself.
            if (CommonUtil.checkNull(txtFiltersLocation.getSelectedItem().toString()) && !txtFiltersLocation.getSelectedItem().toString().equalsIgnoreCase("Location")) {
                check = true;
                jobReq.setLocation(databaseHelper.getRefCode("jobLocations", txtFiltersLocation.getSelectedItem().toString()));
            }
            // The title check runs before parsing, so the title text is never parsed. A value of 0
            // also counts as no choice.
            if (CommonUtil.checkNull(txtFiltersMinSalary.getSelectedItem().toString()) && !txtFiltersMinSalary.getSelectedItem().toString().equalsIgnoreCase("Expected Salary (Lakhs/annum)") && Double.parseDouble(txtFiltersMinSalary.getSelectedItem().toString()) != 0.0) {
                check = true;
                jobReq.setMinSalary(Double.parseDouble(txtFiltersMinSalary.getSelectedItem().toString()));
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return check ? jobReq : null;

    }

    /**
     * This Method fills the given drop-down with the reference data of the field type.
     * The first item is the title (e.g. "Location"), shown as hint and hidden from the drop-down list.
     *
     * @param txtView    Spinner
     * @param fieldType  String
     */
    public String setFilterList(final Spinner txtView, final String fieldType) {
        try {

            // The title goes first and an extra item goes last. For example, locations A and B
            // give ["Location", "A", "B", ""].
            final ArrayList<RefDataRes.Data> dataList = refDataAccess.getRefDataListFromDB(fieldType);
            ArrayList<String> stringArrayList = new ArrayList<String>();

            if ("jobLocations".equalsIgnoreCase(fieldType)) {
                stringArrayList.add("Location");
            } else if ("jobCompanies".equalsIgnoreCase(fieldType)) {
                stringArrayList.add("Company");
            } else if ("jobIndustries".equalsIgnoreCase(fieldType)) {
                stringArrayList.add("Industry");
            } else if ("jobExperienceLevels".equalsIgnoreCase(fieldType)) {
                stringArrayList.add("Experience");
            }

            for (RefDataRes.Data data : dataList)
                stringArrayList.add(data.getName());

            // Trailing item that getCount hides. It is read back as the hint for the closed
            // spinner.
            stringArrayList.add("");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.layout_filter_list_drop_down, stringArrayList) {

                @Override
                public int getCount() {
                    // For the four-item example the count is 3, so the spinner shows Location, A
                    // and B and never the last item.
                    return super.getCount() - 1; // you dont display last item. It is used as hint.
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    // getItem(getCount()) reads the hidden trailing item, because getCount is one
                    // less than the list size.
                    if (position == 0) {
                        ((TextView) v.findViewById(R.id.txt_spinner)).setHint(getItem(getCount())); //"Hint to be displayed"
                        ((TextView) v.findViewById(R.id.txt_spinner)).setTextColor(getResources().getColor(R.color.filter_apply));
                    }

                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View v = null;
                    // The title is replaced by a GONE view so it does not appear in the open
                    // drop-down, though it can still be shown as the closed value.
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setVisibility(View.GONE);
                        v = tv;
                    } else {
                        // Passing null forces a new view to be inflated, since a recycled view
                        // might be the GONE TextView made for position 0.
                        v = super.getDropDownView(position, null, parent);
                    }

                    return v;
                }
            };
            txtView.setAdapter(arrayAdapter);
            // indexOf returns the first match, so this is always position 0, the title. false
            // selects it without animation.
            txtView.setSelection(stringArrayList.indexOf(stringArrayList.get(0)), false);

            txtView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectionCallbacks++;
                    // The first callback overall is skipped. After that each position is stored in
                    // the field for this list's type.
                    if (selectionCallbacks > 1) {
                        if ("jobLocations".equalsIgnoreCase(fieldType)) {
                            indexLocation = position;
                        } else if ("jobCompanies".equalsIgnoreCase(fieldType)) {
                            indexCompany = position;
                        } else if ("jobIndustries".equalsIgnoreCase(fieldType)) {
                            indexIndustry = position;
                        } else if ("jobExperienceLevels".equalsIgnoreCase(fieldType)) {
                            indexExp = position;
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Always returns an empty string; the work is done on the spinner.
        return "";

    }

    /**
     * This Method fills the salary drop-down with whole values from the min to the max salary.
     * The first item is the title, shown as hint and hidden from the drop-down list.
     *
     * @param txtView    Spinner
     * @param fieldType  String
     */
    public String setFilterSalaryList(final Spinner txtView, final String fieldType) {
        // Locals that hide the fields of the same name, so the seek bar state is not touched here.
        double minSalary = 0;
        double maxSalary = 0;
        try {
            ArrayList<String> stringArrayList = new ArrayList<String>();

            ArrayList<RefDataRes.Data> salaryList = refDataAccess.getRefDataListFromDB(fieldType);
            if ("jobSalary".equalsIgnoreCase(fieldType)) {
                stringArrayList.add("Expected Salary (Lakhs/annum)");
            }

            for (RefDataRes.Data data : salaryList) {
                if (data.getCode().equals("min")) {
                    // Bounds are floored to whole numbers. For example, min 2.7 and max 5.2 become
                    // 2 and 5.
                    minSalary = Math.floor(Double.parseDouble(data.getName()));
                } else if (data.getCode().equals("max")) {
                    maxSalary = Math.floor(Double.parseDouble(data.getName()));
                }
            }
            // A missing or zero bound falls back to 1 for the minimum and 90 for the maximum.
            if (minSalary == 0)
                minSalary = 1;
            if (maxSalary == 0)
                maxSalary = 90;
            // Adds one item per whole step from the minimum to the maximum inclusive. For 2 and 5
            // that gives "2", "3", "4", "5", after the title.
            for (double i = 0; i <= (maxSalary - minSalary); i = i + 1) {
                stringArrayList.add("" + (Math.round(minSalary + i)));
            }

            stringArrayList.add("");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.layout_filter_list_drop_down, stringArrayList) {
                @Override
                public int getCount() {
                    return super.getCount() - 1; // you dont display last item. It is used as hint.
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    if (position == 0) {
                        ((TextView) v.findViewById(R.id.txt_spinner)).setHint(getItem(getCount())); //"Hint to be displayed"
                        ((TextView) v.findViewById(R.id.txt_spinner)).setTextColor(getResources().getColor(R.color.filter_apply));
                    }

                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View v = null;
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setVisibility(View.GONE);
                        v = tv;
                    } else {
                        v = super.getDropDownView(position, null, parent);
                    }

                    return v;
                }
            };
            txtView.setAdapter(arrayAdapter);
            txtView.setSelection(stringArrayList.indexOf(stringArrayList.get(0)), false);

            txtView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    salarySelectionCallbacks++;
                    // Apart from the first callback, the chosen position is stored. Position 1 is
                    // the lowest salary, not the salary itself.
                    if (salarySelectionCallbacks > 1) {
                        if ("jobSalary".equalsIgnoreCase(fieldType)) {
                            indexMin = position;
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Stores what jobReq holds plus the current positions. jobReq gains a location or salary
        // only through checkValidation.
        storeFilterDataToPref(jobReq);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
    }

    /**
     * This Method handles the on click events like click on back or on apply done
     */
    public class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                Spinner txtFiltersLocation = (Spinner) findViewById(R.id.filter_location);
                Spinner txtFiltersIndustry = (Spinner) findViewById(R.id.filter_industry);
                Spinner txtFiltersCompany = (Spinner) findViewById(R.id.filter_company);
                Spinner txtFiltersExperience = (Spinner) findViewById(R.id.filter_experience);
                Spinner txtFiltersMinSalary = (Spinner) findViewById(R.id.filter_min_salary);

                switch (v.getId()) {
                    case R.id.txt_filter_apply:
                        try {
                            // After Reset, jobReq is a new empty request, so the current selections
                            // are still validated.
                            if (jobReq != null) {
                                // May return null when neither location nor minimum salary is
                                // chosen. In that case no tags are set and the result carries a
                                // null request.
                                jobReq = checkValidation(txtFiltersLocation, txtFiltersCompany, txtFiltersIndustry, jobReq,
                                        txtFiltersExperience, txtFiltersMinSalary);
                                if (jobReq != null && tags != null && tags.size() > 0)
                                    jobReq.setTags(tags);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("jobData", jobReq);
                            setResult(Activity.RESULT_OK, intent);
                            overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
                            // Saved after the result is set, so the next start restores the same
                            // positions.
                            storeFilterDataToPref(jobReq);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.filter_reset:
                        // Runs first so the index fields are already -1 when the empty filter is
                        // saved.
                        resetFilter(true);
                        // An empty filter is stored, and jobReq starts over so a later Apply reads
                        // the new selections.
                        storeFilterDataToPref(null);
                        jobReq = new JobReq();

                        break;
                    case R.id.img_filter_back:
                        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_top);
                        // Same saving and closing as onBackPressed, but it takes no result, so the
                        // caller gets none from this path.
                        storeFilterDataToPref(jobReq);
                        finish();
                        break;
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * This Method stores the filter data in shared preferences
     *
     * @param jobReq JobReq
     */
    public void storeFilterDataToPref(JobReq jobReq) {
        // Defaults saved when jobReq is null or has no value: an empty location and a salary of 0.
        String location = "";
        double minSalary = 0;

        if (jobReq != null) {
            if (CommonUtil.checkNull(jobReq.getLocation()))
                location = jobReq.getLocation();
            // A minimum salary of 0 is treated as unset.
            if (jobReq.getMinSalary() != 0)
                minSalary = jobReq.getMinSalary();
        }

        SharedPreferences appPref = getSharedPreferences(
                "Filter_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = null;

        prefEditor = appPref.edit();

        prefEditor.putString("filter_location", location);
        // Saved as text, so a double 5 is stored as "5.0".
        prefEditor.putString("filter_min_salary", "" + minSalary);

        // Positions are saved from the fields no matter what jobReq holds. commit writes them
        // before returning.
        prefEditor.putInt("IndexLocation", indexLocation);
        prefEditor.putInt("IndexMinSalary", indexMin);
        prefEditor.commit();

    }

    /**
     * This Method retrieves the filter data from shared preferences
     */
    public void getFilterDataFromPref() {
        SharedPreferences appPref = getSharedPreferences(
                "Filter_Data", Context.MODE_PRIVATE);

        // Only the two positions are read back, with -1 when nothing was saved. The saved location
        // and salary text are not read here.
        indexLocation = appPref.getInt("IndexLocation", -1);
        indexMin = appPref.getInt("IndexMinSalary", -1);

    }

}
