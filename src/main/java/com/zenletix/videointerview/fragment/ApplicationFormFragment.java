/*
 * Shows the job's application form inside the pre-interview flow, prefilling it from the hosting
 * PreInterviewActivity's saved responses and revealing only the rows whose field keys the job
 * lists. Rows backed by reference data open ListActivity with request code 123, and
 * onActivityResult writes the picked item into the row and into applicationFieldsOutput. The
 * expected-salary row uses a two-wheel number picker instead. The submit button runs
 * validateInputs over the same key list and copies the typed values, then continueToNextPage saves
 * everything and swaps in the next fragment. Every method casts getActivity() to
 * PreInterviewActivity, so this fragment must be hosted there.
 */
package com.zenletix.videointerview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.ApplicationField;
import com.zenletix.videointerview.model.ApplicationFieldRes;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.CustomTextView;

import java.util.ArrayList;

public class ApplicationFormFragment extends Fragment {

    /**
     * Root of the inflated form layout. Every row lookup in this class goes through it, so
     * onCreateView must set it before any other method runs.
     */
    View view;
    /**
     * Key of the list most recently opened by displayList. setData reads it to decide which row a
     * returned reference item belongs to, because that result path does not read the key back from
     * the Intent.
     */
    String fieldType = "";
    /**
     * Accumulates the answers that continueToNextPage sends on. It is seeded from saved responses
     * in initializeUI, updated by list and picker results, and topped up from the typed fields on
     * submit.
     */
    ApplicationFieldRes applicationFieldsOutput = new ApplicationFieldRes();
    String TAG = "ApplicationFormFragment";
    /**
     * testDone and speedDone record that the shared test row and the shared typing row have
     * already been revealed, because two keys map to each of those rows.
     */
    private boolean testDone;
    private boolean speedDone;

    /**
     * Sets the action bar title and prefills from saved responses. It then either reveals the
     * listed rows or skips straight to the next screen when the job lists none, and finally
     * reports the screen for analytics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before the try block, so the method still returns a view when a later step
        // throws and is only logged.
        view = inflater.inflate(R.layout.fragment_application_form, container, false);
        try {
            ((PreInterviewActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_Application_form));

            // Prefill runs before setupQuestions. It only sets text and output values, while
            // setupQuestions decides which rows are visible and clickable.
            initializeUI();
            CommonUtil.hideSoftKeyboard(getActivity());
            // With no listed keys there is nothing to answer, so the form is skipped and whatever
            // initializeUI gathered is passed on immediately.
            if (((PreInterviewActivity) getActivity()).getJobs().getApplicationFields() != null &&
                    ((PreInterviewActivity) getActivity()).getJobs().getApplicationFields().size() > 0) {
                setupQuestions(((PreInterviewActivity) getActivity()).getJobs().getApplicationFields());
            } else
                continueToNextPage();
            ((PreInterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_APP_FORM);
        } catch (Exception e) {
            // Stack traces print only when CommonUtil.isPrintDebug allows it, while every caught
            // exception is reported to Crashlytics regardless; the other catch blocks follow the
            // same pattern.
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return view;
    }

    /**
     * Walks the saved responses and, for each key it recognises, stores the raw response in
     * applicationFieldsOutput and shows it in the matching row. Free-text keys show the response
     * as it is. Reference-data keys show the name that DatabaseHelper.getRefName returns for the
     * stored code, so the output keeps the code while the screen shows its label. Keys not named
     * here are ignored.
     */
    private void initializeUI() {
        ArrayList<ApplicationField> applicationFields = ((PreInterviewActivity) getActivity()).getApplicationForm();
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // One try wraps the whole loop. If a step throws, for example Long.parseLong on a
        // non-numeric typing or score response, the remaining responses are not applied.
        try {
            for (ApplicationField applicationField : applicationFields) {
                TextView curEmp, curCom, curColl, joining, prefLoc, cert, test, travel, source;
                if (applicationField.getFieldID().equalsIgnoreCase("employCur")) {
                    curEmp = (TextView) view.findViewById(R.id.txt_app_form_current_employer);
                    applicationFieldsOutput.setEmployCur(applicationField.getCandidateResponse());
                    curEmp.setText(applicationField.getCandidateResponse());
                }
                if (applicationField.getFieldID().equalsIgnoreCase("compCur")) {
                    curCom = (TextView) view.findViewById(R.id.txt_app_form_current_company);
                    applicationFieldsOutput.setCompCur(applicationField.getCandidateResponse());
                    curCom.setText(applicationField.getCandidateResponse());
                }
                if (applicationField.getFieldID().equalsIgnoreCase("collegeName")) {
                    curColl = (TextView) view.findViewById(R.id.txt_app_form_current_college);
                    applicationFieldsOutput.setCollegeName(applicationField.getCandidateResponse());
                    curColl.setText(applicationField.getCandidateResponse());
                }
                if (applicationField.getFieldID().equalsIgnoreCase("joinIn")) {
                    joining = (TextView) view.findViewById(R.id.txt_app_form_joining);
                    applicationFieldsOutput.setJoinIn(applicationField.getCandidateResponse());
                    joining.setText(databaseHelper.getRefName("joinIn", applicationField.getCandidateResponse()));
                }
                if (applicationField.getFieldID().equalsIgnoreCase("locationPrf")) {
                    prefLoc = (TextView) view.findViewById(R.id.txt_app_form_pref_loc);
                    applicationFieldsOutput.setLocationPrf(applicationField.getCandidateResponse());
                    prefLoc.setText(databaseHelper.getRefName("locationPrf", applicationField.getCandidateResponse()));
                }
                if (applicationField.getFieldID().equalsIgnoreCase("cert")) {
                    cert = (TextView) view.findViewById(R.id.txt_app_form_certification);
                    applicationFieldsOutput.setCert(applicationField.getCandidateResponse());
                    cert.setText(databaseHelper.getRefName("cert", applicationField.getCandidateResponse()));
                }
                // Numeric keys are parsed into longs for the output only when a response exists.
                // The text field receives the raw string either way.
                if (applicationField.getFieldID().equals("typingSpd")) {
                    TextView typingSpeed = (TextView) view.findViewById(R.id.txt_app_form_typing);
                    typingSpeed.setText(applicationField.getCandidateResponse());
                    if (applicationField.getCandidateResponse() != null)
                        applicationFieldsOutput.setTypingSpd(Long.parseLong(applicationField.getCandidateResponse()));
                }
                if (applicationField.getFieldID().equals("typingAcc")) {
                    TextView typingAccu = (TextView) view.findViewById(R.id.txt_app_form_typing_acc);
                    typingAccu.setText(applicationField.getCandidateResponse());
                    if (applicationField.getCandidateResponse() != null)
                        applicationFieldsOutput.setTypingAcc(Long.parseLong(applicationField.getCandidateResponse()));
                }
                // Looked up on every pass because both the testName and testScore branches below
                // need it.
                TextView testScore = (TextView) view.findViewById(R.id.txt_app_form_test_score);
                if (applicationField.getFieldID().equals("testName")) {
                    ImageView img = (ImageView) view.findViewById(R.id.img_app_form_test_score);
                    test = (TextView) view.findViewById(R.id.txt_app_form_test);
                    applicationFieldsOutput.setTestName(applicationField.getCandidateResponse());
                    // A chosen test of NONE hides the score field and its icon. Nothing in this
                    // method makes them visible again; only setData does, when another test is
                    // picked.
                    if ("NONE".equalsIgnoreCase(applicationField.getCandidateResponse())) {
                        testScore.setVisibility(View.INVISIBLE);
                        img.setVisibility(View.INVISIBLE);
                    }
                    test.setText(databaseHelper.getRefName("testName", applicationField.getCandidateResponse()));
                }
                // Fills the shared score field, which the testName branch may already have hidden.
                if (applicationField.getFieldID().equals("testScore")) {
                    testScore.setText(applicationField.getCandidateResponse());
                    if (applicationField.getCandidateResponse() != null)
                        applicationFieldsOutput.setTestScore(Long.parseLong(applicationField.getCandidateResponse()));
                }
                if (applicationField.getFieldID().equals("travelOp")) {
                    travel = (TextView) view.findViewById(R.id.txt_app_form_travel);
                    applicationFieldsOutput.setTravelOp(applicationField.getCandidateResponse());
                    travel.setText(databaseHelper.getRefName("travelOp", applicationField.getCandidateResponse()));
                }
                if (applicationField.getFieldID().equals("expCTC")) {
                    TextView view = (TextView) this.view.findViewById(R.id.txt_app_form_salary);
                    // An empty or missing salary leaves both the output and the row untouched. The
                    // response is parsed as an int for the output and as a long for display, so a
                    // value beyond int range throws. Example: 1250000 is stored as 1250000 and
                    // shown as 12 Lakhs 50 Thousand by displayCTC(long).
                    if(applicationField.getCandidateResponse() != null && !applicationField.getCandidateResponse().equals("")) {
                        applicationFieldsOutput.setExpCTC(Integer.parseInt(applicationField.getCandidateResponse()));
                        displayCTC(Long.parseLong(applicationField.getCandidateResponse()));
                    }
                }
                if (applicationField.getFieldID().equals("source")) {
                    source = (TextView) view.findViewById(R.id.txt_app_form_source);
                    applicationFieldsOutput.setSource(applicationField.getCandidateResponse());
                    source.setText(databaseHelper.getRefName("source", applicationField.getCandidateResponse()));
                }
                // sourceName and currentDes are typed fields, so the response is shown unchanged
                // and copied to the output as text.
                if (applicationField.getFieldID().equals("sourceName")) {
                    TextView reference = (TextView) view.findViewById(R.id.txt_app_form_reference);
                    reference.setText(applicationField.getCandidateResponse());
                    applicationFieldsOutput.setSourceName(applicationField.getCandidateResponse());
                }
                if (applicationField.getFieldID().equals("currentDes")) {
                    TextView reference = (TextView) view.findViewById(R.id.txt_app_form_designation);
                    reference.setText(applicationField.getCandidateResponse());
                    applicationFieldsOutput.setCurDesignation(applicationField.getCandidateResponse());
                }
                if (applicationField.getFieldID().equals("shiftPref")) {
                    TextView shift = (TextView) view.findViewById(R.id.txt_app_form_shift);
                    applicationFieldsOutput.setShiftPref(applicationField.getCandidateResponse());
                    shift.setText(databaseHelper.getRefName("shiftPref", applicationField.getCandidateResponse()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reveals only the rows whose keys the job lists and attaches FieldRowClickListener to the
     * rows filled from a list or the picker. The sourceName, currentDes and typing rows are typed
     * into directly and get no listener. Keys not named here are ignored, and a repeated key only
     * repeats the same visibility and listener setup.
     */
    private void setupQuestions(ArrayList<String> questionIDs) {
        try {
            TextView submitButton = (TextView) view.findViewById(R.id.text_app_form_submit);
            // Attached before the loop, so the submit button works even if a later row lookup
            // throws.
            submitButton.setOnClickListener(new submitAppForm());
            for (String questionID : questionIDs) {

                if (questionID.equals("employCur")) {
                    LinearLayout curEmp = (LinearLayout) view.findViewById(R.id.linear_app_form_current_employer);
                    curEmp.setVisibility(View.VISIBLE);
                    curEmp.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("compCur")) {
                    LinearLayout curCompany = (LinearLayout) view.findViewById(R.id.linear_app_form_current_company);
                    curCompany.setVisibility(View.VISIBLE);
                    curCompany.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("collegeName")) {
                    LinearLayout curColl = (LinearLayout) view.findViewById(R.id.linear_app_form_current_college);
                    curColl.setVisibility(View.VISIBLE);
                    curColl.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("joinIn")) {
                    LinearLayout joining = (LinearLayout) view.findViewById(R.id.linear_app_form_joining);
                    joining.setVisibility(View.VISIBLE);
                    joining.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("locationPrf")) {
                    LinearLayout prefLoc = (LinearLayout) view.findViewById(R.id.linear_app_form_pref_loc);
                    prefLoc.setVisibility(View.VISIBLE);
                    prefLoc.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("cert")) {
                    LinearLayout cert = (LinearLayout) view.findViewById(R.id.linear_app_form_certification);
                    cert.setVisibility(View.VISIBLE);
                    cert.setOnClickListener(new FieldRowClickListener());
                }
                // Speed and accuracy share one row; speedDone stops the second key from repeating
                // the work.
                if ((questionID.equals("typingSpd") || questionID.equals("typingAcc")) && !speedDone) {
                    LinearLayout typing = (LinearLayout) view.findViewById(R.id.linear_app_form_typing);
                    typing.setVisibility(View.VISIBLE);
                    speedDone = true;
                }
                // Test name and score also share one row. The listener goes on the test name text
                // itself, not on the row, which is why FieldRowClickListener switches on
                // txt_app_form_test for this case.
                if ((questionID.equals("testName") || questionID.equals("testScore")) && !testDone) {
                    LinearLayout tests = (LinearLayout) view.findViewById(R.id.linear_app_form_test);
                    TextView test = (TextView) view.findViewById(R.id.txt_app_form_test);
                    tests.setVisibility(View.VISIBLE);
                    test.setOnClickListener(new FieldRowClickListener());
                    testDone = true;
                }
                if (questionID.equals("travelOp")) {
                    LinearLayout travel = (LinearLayout) view.findViewById(R.id.linear_app_form_travel);
                    travel.setVisibility(View.VISIBLE);
                    travel.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("expCTC")) {
                    LinearLayout ctc = (LinearLayout) view.findViewById(R.id.linear_app_form_salary);
                    ctc.setVisibility(View.VISIBLE);
                    ctc.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("source")) {
                    LinearLayout source = (LinearLayout) view.findViewById(R.id.linear_app_form_source);
                    source.setVisibility(View.VISIBLE);
                    source.setOnClickListener(new FieldRowClickListener());
                }
                if (questionID.equals("sourceName")) {
                    LinearLayout reference = (LinearLayout) view.findViewById(R.id.linear_app_form_reference);
                    reference.setVisibility(View.VISIBLE);
                }
                if (questionID.equals("currentDes")) {
                    LinearLayout designation = (LinearLayout) view.findViewById(R.id.linear_app_form_designation);
                    designation.setVisibility(View.VISIBLE);
                }
                if (questionID.equals("shiftPref")) {
                    LinearLayout shift = (LinearLayout) view.findViewById(R.id.linear_app_form_shift);
                    shift.setVisibility(View.VISIBLE);
                    shift.setOnClickListener(new FieldRowClickListener());
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a dialog with two NumberPicker wheels labelled txt1 and txt2, ranged min1..max1 and
     * min2..max2, and acts on OK according to title. The title string selects the behaviour, so it
     * must match one of the two literals checked below, ignoring case. Any other title closes the
     * dialog without changing anything.
     */
    public void showPicker(final String title, String txt1, String txt2, int max1, int min1, int max2, int min2, final TextView txtView) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity(), 0);
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This local view shadows the fragment's root field, so the lookups up to setView
            // refer to the dialog's own layout.
            View view = li.inflate(R.layout.layout_number_picker, null);
            final NumberPicker numberPicker1 = (NumberPicker) view.findViewById(R.id.numberPicker1);
            final NumberPicker numberPicker2 = (NumberPicker) view.findViewById(R.id.numberPicker2);
            TextView txtView1 = (TextView) view.findViewById(R.id.txt_picker_1);
            TextView txtView2 = (TextView) view.findViewById(R.id.txt_picker_2);
            txtView1.setText(txt1);
            txtView2.setText(txt2);

            // Each wheel gets its maximum before its minimum. Wrapping lets a wheel roll from its
            // last value back to its first.
            numberPicker1.setMaxValue(max1);
            numberPicker1.setMinValue(min1);
            numberPicker1.setWrapSelectorWheel(true);
            // Blocking descendant focus keeps the wheels from opening their inner edit text and
            // the soft keyboard, so values can only be scrolled.
            numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            numberPicker2.setMaxValue(max2);
            numberPicker2.setMinValue(min2);
            numberPicker2.setWrapSelectorWheel(true);
            numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            builder.setView(view);
            builder.setTitle(title);

            // For salary, the second wheel's stored value stays within 0..9 but is shown
            // multiplied by ten, so a stored 5 reads as 50. The OK handler applies the same factor
            // of ten.
            if (title.equalsIgnoreCase("Expected CTC"))
                numberPicker2.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.valueOf(value * 10);
                    }
                });

            builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    // Experience text shows years and months when months is positive, and years
                    // alone otherwise. If years is 0, the text is then replaced by months only.
                    // Example: 2 and 3 gives years and months, 2 and 0 gives years alone, and 0
                    // and 4 gives 4 months.
                    if (title.equalsIgnoreCase("Experience")) {
                        if (numberPicker2.getValue() > 0)
                            txtView.setText(String.valueOf(numberPicker1.getValue()) + " " + getActivity().getResources().getString(R.string.year)
                                    + "  " + String.valueOf(numberPicker2.getValue() + " " + getActivity().getResources().getString(R.string.month)));
                        else
                            txtView.setText(String.valueOf(numberPicker1.getValue()) + getActivity().getResources().getString(R.string.year));

                        if (numberPicker1.getValue() == 0)
                            txtView.setText(String.valueOf(numberPicker2.getValue() + " " + getActivity().getResources().getString(R.string.month)));

                    } else if (title.equalsIgnoreCase("Expected CTC")) {
                        // Example: wheels at 12 and 5 display 12 Lakhs 50 Thousand and store
                        // 12*100000 + 5*10*1000 = 1250000. That is the same unit that initializeUI
                        // parses and displayCTC(long) splits apart. The text is set through
                        // displayCTC, which finds the salary view by id rather than using txtView.
                        displayCTC(numberPicker1.getValue(), numberPicker2.getValue() * 10);
                        applicationFieldsOutput.setExpCTC(numberPicker1.getValue() * 100000 + numberPicker2.getValue() * 10 * 1000);
                    }
                    // The dialog is dismissed after either branch, including for titles that match
                    // neither.
                    dialog.dismiss();

                }
            });

            // Cancel only closes the dialog; txtView and applicationFieldsOutput keep their
            // previous values.
            builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show creates and displays the dialog. The OK handler runs later on the UI thread,
            // after this method has returned.
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Remembers the key in fieldType and opens ListActivity for it with request code 123, the code
     * that onActivityResult filters on. The key also travels as the field_type extra, which the
     * result Intent is expected to carry back, because onActivityResult calls equals on it
     * directly.
     */
    public void displayList(String fieldType) {
        try {
            this.fieldType = fieldType;
            Intent intent = new Intent(getActivity(), ListActivity.class);
            intent.putExtra("field_type", fieldType);
            startActivityForResult(intent, 123);
            // Called right after startActivityForResult so the slide animation applies to this
            // transition.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageView view = (ImageView) this.view.findViewById(R.id.img_edit_profile_picture);

        try {
            // Only results started by displayList that came back OK with data are handled.
            // Cancelled picks leave the row and the output as they were.
            if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
                // Employer, company and college results carry the chosen text as a plain String
                // extra. Every other key carries a serialized RefDataRes.Data, which setData
                // handles using the remembered fieldType.
                if (!(data.getStringExtra("field_type").equals("employCur")) && !(data.getStringExtra("field_type").equals("compCur")) && !(data.getStringExtra("field_type").equals("collegeName"))) {
                    RefDataRes.Data dataRes = (RefDataRes.Data) data.getSerializableExtra("RefData");
                    setData(dataRes);
                } else {
                    TextView curEmp, curCom;
                    // Each of the three string results writes the same text into its row and into
                    // the matching output field.
                    if (data.getStringExtra("field_type").equals("employCur")) {
                        curEmp = (TextView) this.view.findViewById(R.id.txt_app_form_current_employer);
                        // A missing extra or the literal text null is ignored, leaving the
                        // previous value in place.
                        if (data.getStringExtra("RefData") != null && !data.getStringExtra("RefData").equals("null")) {
                            curEmp.setText(data.getStringExtra("RefData"));
                            applicationFieldsOutput.setEmployCur(data.getStringExtra("RefData"));
                        }
                    } else if (data.getStringExtra("field_type").equals("compCur")) {
                        curCom = (TextView) this.view.findViewById(R.id.txt_app_form_current_company);
                        if (data.getStringExtra("RefData") != null && !data.getStringExtra("RefData").equals("null")) {
                            curCom.setText(data.getStringExtra("RefData"));
                            applicationFieldsOutput.setCompCur(data.getStringExtra("RefData"));
                        }
                    } else if (data.getStringExtra("field_type").equals("collegeName")) {
                        curCom = (TextView) this.view.findViewById(R.id.txt_app_form_current_college);
                        if (data.getStringExtra("RefData") != null && !data.getStringExtra("RefData").equals("null")) {
                            curCom.setText(data.getStringExtra("RefData"));
                            applicationFieldsOutput.setCollegeName(data.getStringExtra("RefData"));
                        }
                    }


                }
                // Runs after any handled result and clears every field's error, so the marker that
                // validateInputs may have set on the picked row goes away.
                clearError();


            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Writes a picked reference item into the row named by fieldType. Employer, company and
     * college store the item's name. The coded keys store its code but show its name, matching how
     * initializeUI keeps codes and looks names up.
     */
    private void setData(RefDataRes.Data dataRes) {
        try {
            if (fieldType.equalsIgnoreCase("employCur")) {
                TextView curEmp = (TextView) view.findViewById(R.id.txt_app_form_current_employer);
                curEmp.setText(dataRes.getName());
                applicationFieldsOutput.setEmployCur(dataRes.getName());
            }
            if (fieldType.equalsIgnoreCase("compCur")) {
                TextView curCom = (TextView) view.findViewById(R.id.txt_app_form_current_company);
                curCom.setText(dataRes.getName());
                applicationFieldsOutput.setCompCur(dataRes.getName());
            }
            if (fieldType.equalsIgnoreCase("collegeName")) {
                TextView curColl = (TextView) view.findViewById(R.id.txt_app_form_current_college);
                curColl.setText(dataRes.getName());
                applicationFieldsOutput.setCollegeName(dataRes.getName());
            }
            if (fieldType.equalsIgnoreCase("joinIn")) {
                TextView joining = (TextView) view.findViewById(R.id.txt_app_form_joining);
                joining.setText(dataRes.getName());
                applicationFieldsOutput.setJoinIn(dataRes.getCode());
            }
            if (fieldType.equalsIgnoreCase("locationPrf")) {
                TextView prefLoc = (TextView) view.findViewById(R.id.txt_app_form_pref_loc);
                prefLoc.setText(dataRes.getName());
                applicationFieldsOutput.setLocationPrf(dataRes.getCode());
            }
            if (fieldType.equalsIgnoreCase("cert")) {
                TextView cert = (TextView) view.findViewById(R.id.txt_app_form_certification);
                cert.setText(dataRes.getName());
                applicationFieldsOutput.setCert(dataRes.getCode());
            }
            // The output keeps the test's code, and the hide-or-show decision below is made on
            // that code, not on the shown name.
            if (fieldType.equalsIgnoreCase("testName")) {
                TextView test = (TextView) view.findViewById(R.id.txt_app_form_test);
                test.setText(dataRes.getName());
                applicationFieldsOutput.setTestName(dataRes.getCode());
                TextView testScore = (TextView) view.findViewById(R.id.txt_app_form_test_score);
                ImageView img = (ImageView) view.findViewById(R.id.img_app_form_test_score);
                // Unlike initializeUI, a pick here also restores the score field and icon when the
                // new test code is anything other than NONE.
                if ("NONE".equalsIgnoreCase(dataRes.getCode())) {
                    testScore.setVisibility(View.INVISIBLE);
                    img.setVisibility(View.INVISIBLE);
                } else {
                    testScore.setVisibility(View.VISIBLE);
                    img.setVisibility(View.VISIBLE);
                }
            }
            if (fieldType.equalsIgnoreCase("travelOp")) {
                TextView travel = (TextView) view.findViewById(R.id.txt_app_form_travel);
                travel.setText(dataRes.getName());
                applicationFieldsOutput.setTravelOp(dataRes.getCode());
            }
            if (fieldType.equalsIgnoreCase("source")) {
                TextView source = (TextView) view.findViewById(R.id.txt_app_form_source);
                source.setText(dataRes.getName());
                applicationFieldsOutput.setSource(dataRes.getCode());
            }
            if (fieldType.equalsIgnoreCase("shiftPref")) {
                TextView shift = (TextView) view.findViewById(R.id.txt_app_form_shift);
                shift.setText(dataRes.getName());
                applicationFieldsOutput.setShiftPref(dataRes.getCode());
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }


    }

    /**
     * Maps a clicked row's id to its field key and opens the list for it. The salary row instead
     * opens showPicker with lakhs 0..90 and a second wheel of 0..9 for tens of thousands. Clicks
     * on ids not listed do nothing.
     */
    private class FieldRowClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            try {
                // A switch on ids needs them to be compile-time constants, which holds for an
                // application module's R class.
                switch (v.getId()) {
                    case R.id.linear_app_form_current_employer:
                        displayList("employCur");
                        break;
                    case R.id.linear_app_form_current_company:
                        displayList("compCur");
                        break;
                    case R.id.linear_app_form_current_college:
                        displayList("collegeName");
                        break;
                    case R.id.linear_app_form_joining:
                        displayList("joinIn");
                        break;
                    case R.id.linear_app_form_pref_loc:
                        displayList("locationPrf");
                        break;
                    case R.id.linear_app_form_certification:
                        displayList("cert");
                        break;
                    case R.id.txt_app_form_test:
                        displayList("testName");
                        break;
                    case R.id.linear_app_form_travel:
                        displayList("travelOp");
                        break;
                    case R.id.linear_app_form_salary:
                        // The salary text view is passed to showPicker, but the Expected CTC
                        // branch writes through displayCTC, which finds the same view by id.
                        TextView ctc = (TextView) view.findViewById(R.id.txt_app_form_salary);
                        showPicker("Expected CTC", getResources().getString(R.string.lakhs), getResources().getString(R.string.thousands), 90, 0, 9, 0, ctc);
                        break;
                    case R.id.linear_app_form_shift:
                        displayList("shiftPref");
                        break;
                    case R.id.linear_app_form_source:
                        displayList("source");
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
     * Handles the submit button. Only after validateInputs passes does it copy the typed fields
     * into applicationFieldsOutput and move on. The typed values are read here because nothing
     * else updates the output while they are edited. A non-numeric typing or score entry makes
     * Long.parseLong throw, and the catch then stops before continueToNextPage.
     */
    private class submitAppForm implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                CommonUtil.hideSoftKeyboard(getActivity());
                if (validateInputs()) {
                    TextView typingSpeed = (TextView) view.findViewById(R.id.txt_app_form_typing);
                    // Each value is copied only when CommonUtil.checkNull accepts the text;
                    // otherwise the output keeps whatever initializeUI loaded for that key.
                    if (CommonUtil.checkNull(typingSpeed.getText().toString()))
                        applicationFieldsOutput.setTypingSpd(Long.parseLong(typingSpeed.getText().toString()));

                    TextView typingAcc = (TextView) view.findViewById(R.id.txt_app_form_typing_acc);
                    if (CommonUtil.checkNull(typingAcc.getText().toString()))
                        applicationFieldsOutput.setTypingAcc(Long.parseLong(typingAcc.getText().toString()));


                    TextView testScore = (TextView) view.findViewById(R.id.txt_app_form_test_score);
                    if (CommonUtil.checkNull(testScore.getText().toString()))
                        applicationFieldsOutput.setTestScore(Long.parseLong(testScore.getText().toString()));

                    TextView reference = (TextView) view.findViewById(R.id.txt_app_form_reference);
                    if (CommonUtil.checkNull(reference.getText().toString()))
                        applicationFieldsOutput.setSourceName(reference.getText().toString());

                    TextView designation = (TextView) view.findViewById(R.id.txt_app_form_designation);
                    if (CommonUtil.checkNull(designation.getText().toString()))
                        applicationFieldsOutput.setCurDesignation(designation.getText().toString());
                    // Reached only when every copy step above has succeeded.
                    continueToNextPage();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    }

    /**
     * Walks the job's listed keys in order and stops at the first required field whose text is
     * empty after trimming, marking it and returning false. Because setupQuestions reveals rows
     * from the same list, only visible rows are checked. An exception is logged and falls through
     * to the final return true.
     */
    private boolean validateInputs() {
        try {
            final TextView curEmp, curCom, curColl, joining, prefLoc, cert, test, travel, ctc;
            final EditText typingSpeed, typingAccu, testScore, reference, designation;
            curEmp = (TextView) view.findViewById(R.id.txt_app_form_current_employer);
            curCom = (TextView) view.findViewById(R.id.txt_app_form_current_company);
            curColl = (TextView) view.findViewById(R.id.txt_app_form_current_college);
            joining = (TextView) view.findViewById(R.id.txt_app_form_joining);
            prefLoc = (TextView) view.findViewById(R.id.txt_app_form_pref_loc);
            cert = (TextView) view.findViewById(R.id.txt_app_form_certification);
            typingSpeed = (EditText) view.findViewById(R.id.txt_app_form_typing);
            typingAccu = (EditText) view.findViewById(R.id.txt_app_form_typing_acc);
            test = (TextView) view.findViewById(R.id.txt_app_form_test);
            testScore = (EditText) view.findViewById(R.id.txt_app_form_test_score);
            travel = (TextView) view.findViewById(R.id.txt_app_form_travel);
            final TextView source = (TextView) view.findViewById(R.id.txt_app_form_source);
            ctc = (TextView) view.findViewById(R.id.txt_app_form_salary);
            reference = (EditText) view.findViewById(R.id.txt_app_form_reference);
            designation = (EditText) view.findViewById(R.id.txt_app_form_designation);
            final TextView shift = (TextView) view.findViewById(R.id.txt_app_form_shift);
            // Looked up in the activity's view hierarchy rather than through the fragment's root
            // view.
            final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scroll_app_form);


            // Errors from a previous attempt are cleared first, so at most one marker is showing
            // after this run.
            curEmp.setError(null);
            curCom.setError(null);
            curColl.setError(null);
            joining.setError(null);
            prefLoc.setError(null);
            cert.setError(null);
            typingSpeed.setError(null);
            typingAccu.setError(null);
            test.setError(null);
            testScore.setError(null);
            travel.setError(null);
            ctc.setError(null);
            source.setError(null);
            reference.setError(null);
            designation.setError(null);
            shift.setError(null);
            ArrayList<String> fieldIds = ((PreInterviewActivity) getActivity()).getJobs().getApplicationFields();

            for (String fieldID : fieldIds) {

                if (fieldID.equalsIgnoreCase("employCur") && (curEmp.getText().toString() == null || curEmp.getText().toString().trim().equals(""))) {
                    curEmp.setError(getResources().getString(R.string.error_unanswered_question));
                    // The scroll is posted to the view's queue so it runs after this call returns
                    // and the error has been set. topWithin supplies the row's offset inside the
                    // scroll view's content.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(curEmp, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equalsIgnoreCase("compCur") && (curCom.getText().toString() == null || curCom.getText().toString().trim().equals(""))) {
                    curCom.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(curCom, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equalsIgnoreCase("collegeName") && (curColl.getText().toString() == null || curColl.getText().toString().trim().equals(""))) {
                    curColl.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(curColl, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equalsIgnoreCase("joinIn") && (joining.getText().toString() == null || joining.getText().toString().trim().equals(""))) {
                    joining.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(joining, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equalsIgnoreCase("locationPrf") && (prefLoc.getText().toString() == null || prefLoc.getText().toString().trim().equals(""))) {
                    prefLoc.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(prefLoc, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equalsIgnoreCase("cert") && (cert.getText().toString() == null || cert.getText().toString().trim().equals(""))) {
                    cert.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(cert, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("typingSpd") && (typingSpeed.getText().toString() == null || typingSpeed.getText().toString().trim().equals(""))) {
                    typingSpeed.setError(getResources().getString(R.string.error_unanswered_question));
                    typingSpeed.requestFocus();
                    return false;
                } else if (fieldID.equals("typingAcc") && (typingAccu.getText().toString() == null || typingAccu.getText().toString().trim().equals(""))) {
                    typingAccu.setError(getResources().getString(R.string.error_unanswered_question));
                    typingAccu.requestFocus();
                    return false;
                } else if (fieldID.equals("testName") && (test.getText().toString() == null || test.getText().toString().trim().equals(""))) {
                    test.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(test, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("testName") && !"NONE".equalsIgnoreCase(test.getText().toString()) && (testScore.getText().toString() == null || testScore.getText().toString().trim().equals(""))) {
                    testScore.setError(getResources().getString(R.string.error_unanswered_question));
                    testScore.requestFocus();
                    return false;
                } else if (fieldID.equals("travelOp") && (travel.getText().toString() == null || travel.getText().toString().trim().equals(""))) {
                    travel.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(travel, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("expCTC") && (ctc.getText().toString() == null || ctc.getText().toString().trim().equals(""))) {
                    ctc.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(ctc, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("shiftPref") && (shift.getText().toString() == null || shift.getText().toString().trim().equals(""))) {
                    shift.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(shift, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("source") && (source.getText().toString() == null || source.getText().toString().trim().equals(""))) {
                    source.setError(getResources().getString(R.string.error_unanswered_question));
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, topWithin(source, scrollView));
                        }
                    });
                    return false;
                } else if (fieldID.equals("sourceName") && (reference.getText().toString() == null || reference.getText().toString().trim().equals(""))) {
                    reference.setError(getResources().getString(R.string.error_unanswered_question));
                    reference.requestFocus();
                    return false;
                } else if (fieldID.equals("currentDes") && (designation.getText().toString() == null || designation.getText().toString().trim().equals(""))) {
                    designation.setError(getResources().getString(R.string.error_unanswered_question));
                    designation.requestFocus();
                    return false;
                }

            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Reached when no listed key failed, and also after a caught exception.
        return true;
    }

    /**
     * Formats a salary already split into lakhs and thousands. Both nonzero gives both parts, zero
     * lakhs gives thousands alone, and zero thousands gives lakhs alone. Example: 3 and 0 shows 3
     * Lakhs, while 0 and 0 takes the zero-lakhs branch and shows 0 Thousand.
     */
    private void displayCTC(long lakhs, long thousands) {
        try {
            CustomTextView CTC = (CustomTextView) view.findViewById(R.id.txt_app_form_salary);
            if (lakhs != 0 && thousands != 0)
                CTC.setText(lakhs + " Lakhs " + thousands + " Thousand");
            else if (lakhs == 0)
                CTC.setText(thousands + " Thousand");
            else if (thousands == 0)
                CTC.setText(lakhs + " Lakhs");


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Splits a salary amount into whole lakhs and whole thousands; anything below a thousand is
     * dropped. Example: 1250500 gives 1250500 / 100000 = 12 lakhs, then (1250500 - 1200000) / 1000
     * = 50 thousands, shown as 12 Lakhs 50 Thousand.
     */
    private void displayCTC(long ctc) {
        try {
            long lakhs = ctc / 100000;
            long thousands = (ctc - (lakhs * 100000)) / 1000;
            displayCTC(lakhs, thousands);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Packages the collected answers with an empty answer list and the activity's system info,
     * hands the fields to the activity, and stores the request through DatabaseHelper under the
     * job id. It then replaces the frame_interview container with the next screen. If any step
     * throws, the exception is logged and this fragment stays in place.
     */
    private void continueToNextPage() {
        try {

            SaveInterviewReq saveInterviewReq = new SaveInterviewReq();
            saveInterviewReq.setAnswers(new ArrayList<>());
            saveInterviewReq.setApplicationFieldsResponse(applicationFieldsOutput);
            saveInterviewReq.setSystemInfo(((PreInterviewActivity) getActivity()).getSystemInfo());
            ((PreInterviewActivity) getActivity()).saveApplicationForm(applicationFieldsOutput);
            String jobID = ((PreInterviewActivity) getActivity()).getJobs().getJobID();

            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            databaseHelper.insertAnswers(jobID, 2, saveInterviewReq, 0, 0);

            // Jobs with training content go to CourseContentFragment first, all others to
            // PreInterviewFragment. Both receive this fragment's arguments unchanged.
            if (((PreInterviewActivity) getActivity()).getJobs().getTrainingContent() != null && ((PreInterviewActivity) getActivity()).getJobs().getTrainingContent().size() > 0) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment prepInterviewYoutubeFragment = new CourseContentFragment();
                prepInterviewYoutubeFragment.setArguments(getArguments());
                fragmentTransaction.replace(R.id.frame_interview, prepInterviewYoutubeFragment);
                fragmentTransaction.commit();
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment preInterviewFragment = new PreInterviewFragment();
                preInterviewFragment.setArguments(getArguments());
                fragmentTransaction.replace(R.id.frame_interview, preInterviewFragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the child's top edge in the scroll view's content coordinates.
     */
    private int topWithin(View child, ScrollView scrollView) {
        // Adds each view's top offset while climbing parents until the scroll view is reached.
        // Example: a field 40 below its row, inside a row 300 below the top of the scroll view's
        // content child, which sits at 0, gives 340. If the scroll view is not an ancestor, the
        // climb stops at the first parent that is not a View and returns the offset within the
        // window's root.
        int top = 0;
        View current = child;
        while (current != null && current != scrollView) {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return top;
    }

    /**
     * Removes the error from every form field, whether or not its row is visible. onActivityResult
     * calls it after each handled pick.
     */
    public void clearError() {
        try {
            TextView curEmp, curCom, curColl, joining, prefLoc, cert, test, travel, ctc;
            EditText typingSpeed, typingAccu, testScore, reference, designation;
            curEmp = (TextView) view.findViewById(R.id.txt_app_form_current_employer);
            curCom = (TextView) view.findViewById(R.id.txt_app_form_current_company);
            curColl = (TextView) view.findViewById(R.id.txt_app_form_current_college);
            joining = (TextView) view.findViewById(R.id.txt_app_form_joining);
            prefLoc = (TextView) view.findViewById(R.id.txt_app_form_pref_loc);
            cert = (TextView) view.findViewById(R.id.txt_app_form_certification);
            typingSpeed = (EditText) view.findViewById(R.id.txt_app_form_typing);
            typingAccu = (EditText) view.findViewById(R.id.txt_app_form_typing_acc);
            test = (TextView) view.findViewById(R.id.txt_app_form_test);
            testScore = (EditText) view.findViewById(R.id.txt_app_form_test_score);
            travel = (TextView) view.findViewById(R.id.txt_app_form_travel);
            TextView source = (TextView) view.findViewById(R.id.txt_app_form_source);
            ctc = (TextView) view.findViewById(R.id.txt_app_form_salary);
            reference = (EditText) view.findViewById(R.id.txt_app_form_reference);
            designation = (EditText) view.findViewById(R.id.txt_app_form_designation);
            TextView shift = (TextView) view.findViewById(R.id.txt_app_form_shift);

            curEmp.setError(null);
            curCom.setError(null);
            curColl.setError(null);
            joining.setError(null);
            prefLoc.setError(null);
            cert.setError(null);
            typingSpeed.setError(null);
            typingAccu.setError(null);
            test.setError(null);
            testScore.setError(null);
            travel.setError(null);
            ctc.setError(null);
            source.setError(null);
            reference.setError(null);
            designation.setError(null);
            shift.setError(null);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
}
