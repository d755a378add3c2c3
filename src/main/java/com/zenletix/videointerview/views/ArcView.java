/*
 * Draws a ring chart of interview question categories and lets the user tap a segment to show that
 * segment's details in the centre. passObject takes a job's category list, stores each category
 * under the colour at its position, and adds up the question counts. onDraw then draws one arc per
 * category, sized by its share of that total, and writes three lines of centre text. Each draw
 * also paints the arcs onto an off-screen bitmap, and onTouchEvent reads the touched pixel's
 * colour from it to look up the category. The colour list, the colour-to-category map and the
 * running total are the state that links these three steps.
 */
package com.zenletix.videointerview.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.InterviewCategoryData;
import com.zenletix.videointerview.model.JobRes;

import java.util.ArrayList;
import java.util.HashMap;

public class ArcView extends View {


    int strokeWidth;
    int textSizeBold;
    int textSizeMedium;
    int textSizeSmall;
    int spacing;

    RectF rectF;

    Bitmap bitmap;

    Context context;
    Typeface typeface;
    Context mContext;
    Canvas canvas;
    /**
     * Indexed by category position, so it needs at least as many entries as there are categories;
     * the eight defaults cover eight. The entries also act as lookup keys on touch, so two equal
     * colours would leave only one category reachable.
     */
    private ArrayList<Integer> colors;

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    ArrayList<JobRes.Response.Jobs.PostInterviewInfo> postInterviewInfoList;

    Paint arcPaint;
    Paint textPaintBold;
    Paint textPaintMedium;
    Paint textPaintSmall;

    String questionCategory;
    int questionCount;
    /**
     * A float, so the count divisions in onDraw are not integer divisions; only passObject changes
     * it, and only by adding to it.
     */
    float numberOfQuestions = 0;

    /**
     * Maps an arc colour to the category drawn in it; passObject fills it and onTouchEvent reads
     * it.
     */
    HashMap<Integer, InterviewCategoryData> hashMap = new HashMap<Integer, InterviewCategoryData>();

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        questionCategory = "zenleTix";
        // Sizes are given in dp and stored as pixels for the current screen density.
        strokeWidth = (int) convertDpToPixel(context, 30);
        textSizeBold = (int) convertDpToPixel(context, 18);
        textSizeMedium = (int) convertDpToPixel(context, 16);
        textSizeSmall = (int) convertDpToPixel(context, 16);
        spacing = (int) convertDpToPixel(context, 30);
        mContext = context;
        colors = new ArrayList<>();
        colors.add(context.getResources().getColor(R.color.col_one));
        colors.add(context.getResources().getColor(R.color.col_two));
        colors.add(context.getResources().getColor(R.color.col_three));
        colors.add(context.getResources().getColor(R.color.col_four));
        colors.add(context.getResources().getColor(R.color.col_five));
        colors.add(Color.DKGRAY);
        colors.add(Color.LTGRAY);
        colors.add(Color.YELLOW);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaintBold = new Paint();
        textPaintBold.setColor(Color.BLACK);
        textPaintBold.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintBold.setTextAlign(Paint.Align.CENTER);
        textPaintBold.setTextSize(textSizeBold);
        textPaintBold.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaintMedium = new Paint();
        textPaintMedium.setColor(Color.GRAY);
        textPaintMedium.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintMedium.setTextAlign(Paint.Align.CENTER);
        textPaintMedium.setTextSize(textSizeMedium);
        textPaintMedium.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaintSmall = new Paint();
        textPaintSmall.setColor(Color.GRAY);
        textPaintSmall.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintSmall.setTextAlign(Paint.Align.CENTER);
        textPaintSmall.setTextSize(textSizeSmall);
        textPaintSmall.setFlags(Paint.ANTI_ALIAS_FLAG);

        CustomTextView customTextView = new CustomTextView(context);
        typeface = customTextView.getTypeface();

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Off-screen copy of the arcs, used to find the touched segment by pixel colour
        bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        this.canvas = canvas;
        // The arcs are inscribed in the view, inset by spacing on every side. Because this is
        // rebuilt on each draw, a spacing change from circleSizes shows on the next draw.
        rectF = new RectF(spacing, spacing, getWidth() - spacing, getHeight() - spacing);

        // Start angle of the next arc, measured from the 270 offset. In Android's angles, which
        // run clockwise from three o'clock, 270 is twelve o'clock.
        int prevSwipe = 0;

        for (int i = 0; postInterviewInfoList != null && i < postInterviewInfoList.size(); i++) {
            arcPaint.setColor(colors.get(i));
            // The sweep is the category's share of 360 degrees minus 3, which leaves a gap before
            // the next arc. Example: counts 3 and 1 give a total of 4, so the first arc starts at
            // 270 and sweeps 267, and the second starts at 540 (the same as 180) and sweeps 87.
            canvas.drawArc(rectF, prevSwipe + 270, postInterviewInfoList.get(i).getQuestionCount() / numberOfQuestions * 360 - 3, false, arcPaint);
            // The same arc is drawn on the hit-test bitmap, so each pixel's colour identifies its
            // segment.
            c.drawArc(rectF, prevSwipe + 270, postInterviewInfoList.get(i).getQuestionCount() / numberOfQuestions * 360 - 3, false, arcPaint);
            // The int cast drops any fractional degrees of each share, so later arcs can start
            // slightly before the exact cumulative angle.
            prevSwipe = prevSwipe + (int) (postInterviewInfoList.get(i).getQuestionCount() / numberOfQuestions * 360);
        }
        textPaintBold.setTypeface(typeface);
        textPaintMedium.setTypeface(typeface);
        textPaintSmall.setTypeface(typeface);

        canvas.drawText(questionCategory, rectF.centerX() - 2, rectF.centerY() - convertDpToPixel(mContext, 30), textPaintBold);
        canvas.drawText(questionCount + " questions", rectF.centerX() - 2, rectF.centerY(), textPaintMedium);
        // Shows the selected category's percentage, rounded; with 3 of 4 questions this reads 75%
        // of total.
        canvas.drawText(Math.round(questionCount / numberOfQuestions * 100) + "% of total", rectF.centerX() - 2, rectF.centerY() + convertDpToPixel(mContext, 26), textPaintSmall);

        canvas.save();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // Touches outside the bitmap bounds are passed on without a lookup, because getPixel would
        // throw for them.
        if (eventX < 0 || eventY < 0 || eventX >= bitmap.getWidth() || eventY >= bitmap.getHeight()) {
            return super.onTouchEvent(event);
        }
        int touchedRGB = bitmap.getPixel(eventX, eventY);
        // Only exact colour matches count. Anti-aliased arc edges and the gaps between arcs give
        // other colours and change nothing.
        if (colors.contains(touchedRGB)) {
            if (!hashMap.containsKey(touchedRGB)) {
                return super.onTouchEvent(event);
            }
            InterviewCategoryData interviewCategoryData = hashMap.get(touchedRGB);
            questionCategory = interviewCategoryData.getCategory();
            questionCount = interviewCategoryData.getQuestionCount();
            // Redraws so the centre text shows the touched category.
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    public void passObject(JobRes.Response.Jobs jobInfo) {
        postInterviewInfoList = jobInfo.getPostInterviewInfo();

        for (int i = 0; postInterviewInfoList != null && i < postInterviewInfoList.size(); i++) {
            InterviewCategoryData interviewCategoryData = new InterviewCategoryData();
            interviewCategoryData.setCategory(postInterviewInfoList.get(i).getCategory());
            interviewCategoryData.setQuestionCount(postInterviewInfoList.get(i).getQuestionCount());
            // Category i is keyed by colours.get(i), the same colour onDraw gives arc i, which is
            // what makes the pixel lookup work.
            hashMap.put(colors.get(i), interviewCategoryData);
            numberOfQuestions = numberOfQuestions + postInterviewInfoList.get(i).getQuestionCount();
        }

        // The first category is selected for the centre text until the user touches another.
        if (postInterviewInfoList != null && postInterviewInfoList.size() > 0) {
            questionCategory = postInterviewInfoList.get(0).getCategory();
            questionCount = postInterviewInfoList.get(0).getQuestionCount();
        }
        invalidate();
    }

    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline: 30 dp at 480 dpi becomes 90 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void circleSizes(float strokeWidth, float textSizeBold, float textSizeMedium, float textSizeSmall, float spacing, Context context) {
        // Updates only the stored pixel sizes; the paints got their stroke width and text sizes in
        // the constructor and are not reset here.
        this.strokeWidth = (int) convertDpToPixel(context, strokeWidth);
        this.textSizeBold = (int) convertDpToPixel(context, textSizeBold);
        this.textSizeMedium = (int) convertDpToPixel(context, textSizeMedium);
        this.textSizeSmall = (int) convertDpToPixel(context, textSizeSmall);
        this.spacing = (int) convertDpToPixel(context, spacing);
        invalidate();
    }

}
