/*
 * Builds small modal pickers: a date picker, a two-wheel number picker for experience or salary,
 * and a country-code picker. Each shows an AlertDialog, writes the user's choice into the TextView
 * passed in when the positive button is pressed, and returns a value at once. Because show does
 * not block, each return value reflects the picker as it stood when the dialog opened, not the
 * user's later choice.
 */
package com.zenletix.videointerview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenletix.videointerview.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HelperClass {
    /*
    All the common methods and field are place here.
     */

    private static final String TAG = "Helper Class";
    /**
     * Hosts the dialogs and supplies the inflater and string resources.
     */
    Context context;

    public HelperClass(Context context) {
        this.context = context;
    }

    /**
     * The theme is passed straight to the dialog builder. On Done the field gets day-month-year
     * without zero padding; getMonth is zero-based, so month index 2 appears as 3.
     */
    public String datePicker(final TextView txtDob,int theme) {
        String strDate ="";
        try{
            final DatePicker datePicker;

            datePicker = new DatePicker(context);
            Date current = new Date();
            // Dates after the current moment cannot be chosen.
            datePicker.setMaxDate(current.getTime());

            // Hide the calendar view
            datePicker.setCalendarViewShown(false);

            AlertDialog.Builder dateSelectorDialog = new AlertDialog.Builder(
                    context, theme);
            dateSelectorDialog.setView(datePicker);
            dateSelectorDialog.setCancelable(true);
            dateSelectorDialog.setPositiveButton("Done",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            txtDob.setText(datePicker.getDayOfMonth() + "-"
                                    + (datePicker.getMonth() + 1) + "-"
                                    + datePicker.getYear());

                        }
                    });
            dateSelectorDialog.show();
            // Runs right after show, so it formats the picker's starting date as a midnight UTC
            // string, with month index 2 becoming "03". On an exception the trace is printed only
            // when CommonUtil.isPrintDebug allows it, and the empty string is returned.
            strDate = String.format(Locale.US, "%04d-%02d-%02dT00:00:00Z", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        } catch (Exception e) {

            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
        return strDate;
    }

    /**
     * The returned list is empty when the method returns and is filled later by the listeners, so
     * callers must read it after the user acts. Titles other than "Experience" and "Current CTC"
     * leave the TextView unchanged but still record the values.
     */
    public ArrayList<Integer> showPicker(final String title, final String  txt1, final String txt2, final int maxVal1, final int minVal1, final int maxVal2, final int minVal2, final TextView txtView){

        AlertDialog.Builder builder = new AlertDialog.Builder(context,0);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_number_picker,null);

        final NumberPicker numberPicker1 = (NumberPicker) dialogView.findViewById(R.id.numberPicker1);
        final NumberPicker numberPicker2 = (NumberPicker) dialogView.findViewById(R.id.numberPicker2);

        final ArrayList<Integer> values = new ArrayList<>();

        TextView txtPicker1 = (TextView)dialogView.findViewById(R.id.txt_picker_1);
        TextView txtPicker2 = (TextView)dialogView.findViewById(R.id.txt_picker_2);

        txtPicker1.setText(txt1);
        txtPicker2.setText(txt2);

        numberPicker1.setMaxValue(maxVal1);
        numberPicker1.setMinValue(minVal1);
        // Scrolling past the maximum wraps to the minimum.
        numberPicker1.setWrapSelectorWheel(true);
        // Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
        // rather than typing.
        numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numberPicker2.setMaxValue(maxVal2);
        numberPicker2.setMinValue(minVal2);
        numberPicker2.setWrapSelectorWheel(true);
        numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setView(dialogView);
        builder.setTitle(title);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(title.equalsIgnoreCase("Experience")){
                    // With year and month standing for the resource strings, 3 and 6 give "3 year
                    // 6 month" and 3 and 0 give "3 year". 0 and 6 give "6 month" because the
                    // zero-year check runs last and overwrites the text.
                    if(numberPicker2.getValue() > 0){
                        txtView.setText(String.valueOf(numberPicker1.getValue())+" "+context.getResources().getString(R.string.year)+"  "+String.valueOf(numberPicker2.getValue())+" "+context.getResources().getString(R.string.month));
                    }else{
                        txtView.setText(String.valueOf(numberPicker1.getValue())+" "+context.getResources().getString(R.string.year));
                    }
                    if (numberPicker1.getValue() == 0){
                        txtView.setText(String.valueOf(numberPicker2.getValue())+" "+context.getResources().getString(R.string.month));
                    }
                }else if(title.equalsIgnoreCase("Current CTC")){
                    // 4 and 5 show "4.5" lakh per annum, while 0 and 50 show "50" thousand per
                    // annum.
                    if(numberPicker1.getValue()>0){
                        txtView.setText(String.valueOf(numberPicker1.getValue())+"."+String.valueOf(numberPicker2.getValue())+" "+context.getResources().getString(R.string.lakh)+"/"+ context.getResources().getString(R.string.annum));
                    }else if(numberPicker1.getValue()==0){
                        txtView.setText(String.valueOf(numberPicker2.getValue())+" "+context.getResources().getString(R.string.thousand)+"/"+ context.getResources().getString(R.string.annum));

                    }
                }
                // Inserting at 0 and then at 1 puts picker one first and picker two second, ahead
                // of anything the change listeners added.
                values.add(0,numberPicker1.getValue());
                values.add(1,numberPicker2.getValue());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        numberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each scroll of either wheel inserts its new value at the front, so the list
                // grows by one per change and its head is the latest value from either picker.
                values.add(0,numberPicker1.getValue());
            }
        });
         numberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                values.add(0,numberPicker2.getValue());
            }
        });
        return values;
    }
    /**
     * Shows a fixed list of eight dialling codes, and OK writes the chosen code into the TextView.
     * The return runs right after show, when the picker still sits at index 0, so it gives "+91".
     */
    public String displayCountryCode(final TextView txtView, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,0);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // context should be the current activity
        View dialogView = inflater.inflate(R.layout.layout_number_picker_country_code,null);
        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker_country);
        numberPicker.setMinValue(0);
        // The maximum must stay one less than the array length, since the index reads countryCode
        // directly; adding a code means raising it.
        numberPicker.setMaxValue(7);
        final String[] countryCode = {"+91","+65","+63","+380","+1","+44","+86","+27"};
        // The wheel shows these strings in place of the indexes 0 to 7.
        numberPicker.setDisplayedValues(countryCode);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setView(dialogView);
        builder.setTitle(title);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtView.setText(countryCode[numberPicker.getValue()]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        return countryCode[numberPicker.getValue()];
    }
}
