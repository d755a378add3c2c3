package com.zenletix.videointerview.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The salary bar of FilterActivity: a RangeSeekBar<Double> over the "min".."max" reference values,
 * whose listener hands FilterActivity the selected minimum it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    /** A bar over 0..20 whose track is 200 px long, so x = pad + 10 * value. */
    private final RangeSeekBar<Double> bar = new RangeSeekBar<Double>(0.0, 20.0, RuntimeEnvironment.getApplication());
    private final float pad = 12 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    private final List<String> heard = new ArrayList<String>();

    private void layOut() {
        int width = (int) (2 * pad) + 200;
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, width, bar.getMeasuredHeight());
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Double minValue, Double maxValue) {
                heard.add(minValue + "-" + maxValue);
            }
        });
    }

    private void touch(int action, double value) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, (float) (pad + 10 * value), 5, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(double value) {
        touch(MotionEvent.ACTION_DOWN, value);
        touch(MotionEvent.ACTION_UP, value);
    }

    @Test
    public void aTouchMovesTheNearerThumbAndReportsBothValues() {
        layOut();
        bar.setSelectedMinValue(5.0);
        bar.setSelectedMaxValue(15.0);

        tap(7.5);
        assertEquals(7.5, bar.getSelectedMinValue(), 1e-9);
        assertEquals(15.0, bar.getSelectedMaxValue(), 1e-9);
        tap(17.5);
        assertEquals(17.5, bar.getSelectedMaxValue(), 1e-9);
        assertEquals("[7.5-15.0, 7.5-17.5]", heard.toString());

        // Dragging the minimum past the maximum stops it there; beyond the track is the range end.
        heard.clear();
        touch(MotionEvent.ACTION_DOWN, 7.5);
        touch(MotionEvent.ACTION_MOVE, 30.0);
        touch(MotionEvent.ACTION_UP, 30.0);
        assertEquals("[17.5-17.5]", heard.toString());

        // With both thumbs on one spot, the side of the touch picks the thumb.
        tap(-3.0);
        assertEquals(0.0, bar.getSelectedMinValue(), 1e-9);
        assertEquals(17.5, bar.getSelectedMaxValue(), 1e-9);
    }

    @Test
    public void setValuesAreClampedToTheRangeAndToEachOther() {
        layOut();
        bar.setSelectedMaxValue(99.0);
        bar.setSelectedMinValue(-4.0);
        assertEquals(0.0, bar.getSelectedMinValue(), 1e-9);
        assertEquals(20.0, bar.getSelectedMaxValue(), 1e-9);
        bar.setSelectedMaxValue(8.0);
        bar.setSelectedMinValue(12.5);
        assertEquals(8.0, bar.getSelectedMinValue(), 1e-9);
        // Setting values is not a user change: FilterActivity hears only touches.
        assertEquals(0, heard.size());

        // Without salary reference data both ends are 0 and nothing divides by zero.
        RangeSeekBar<Double> empty = new RangeSeekBar<Double>(0.0, 0.0, RuntimeEnvironment.getApplication());
        empty.setSelectedMinValue(3.0);
        assertEquals(0.0, empty.getSelectedMinValue(), 1e-9);
    }
}
