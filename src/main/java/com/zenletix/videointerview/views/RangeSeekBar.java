/*
 * Draws a horizontal track with two round thumbs and lets touch drag them to pick a sub-range of a
 * numeric interval fixed at construction. The selection is kept as two fractions of that interval,
 * from 0 to 1. The setters and touch tracking write those fractions, and the getters map them back
 * to the caller's number type through toValue. A touch-down picks the nearer thumb; moves and the
 * final up or cancel drag it through trackTouchEvent, which redraws and notifies the listener only
 * when a fraction really changed. Screen x and fraction convert through a padding equal to the
 * thumb radius, so thumbs at either end still fit inside the view.
 */
package com.zenletix.videointerview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.zenletix.videointerview.R;

/**
 * A horizontal bar with two thumbs that select a range between an absolute minimum and maximum.
 * A touch moves the thumb nearer to it, and the listener hears every change.
 *
 * @param <T> the number type of the values (Integer, Long, Float, Double, Short or Byte)
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Callback for changes of the selected range.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called only from touch tracking, never from setSelectedMinValue or setSelectedMaxValue,
         * so changes made in code reach no listener.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current gesture drags; THUMB_NONE also means no drag is in progress.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * Stored as doubles so all range arithmetic runs in double whatever T is.
     */
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * Runtime class of the minimum argument, which toValue compares to decide what boxed type to
     * rebuild; any class outside its list comes back as a Double.
     */
    private final Class<? extends Number> numberType;

    // Selected values as fractions of the range, 0 to 1.
    private double normalizedMinValue = 0d;
    /**
     * Starting at 0 and 1 selects the whole range; setters and tracking keep 0 <= min <= max <= 1.
     */
    private double normalizedMaxValue = 1d;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Pixel sizes fixed once from screen density in the constructor.
     */
    private final float thumbRadius;
    private final float lineHeight;
    private final float padding;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.numberType = absoluteMinValue.getClass();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // With density 2, the radius is 24 px, the line is 8 px and the side padding is 24 px.
        thumbRadius = 12 * metrics.density;
        lineHeight = 4 * metrics.density;
        padding = thumbRadius;

        int accent;
        // If the resource lookup throws, the fixed fallback colour is used instead.
        try {
            accent = context.getResources().getColor(R.color.primary);
        } catch (Exception e) {
            accent = Color.rgb(245, 124, 0);
        }
        linePaint.setColor(Color.LTGRAY);
        rangePaint.setColor(accent);
        thumbPaint.setColor(accent);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMaxValue);
    }

    /**
     * Values outside the absolute range are clamped. The minimum cannot pass the maximum.
     */
    public void setSelectedMinValue(T value) {
        // An empty interval would divide by zero in toNormalized, so the minimum is pinned to the
        // start instead.
        if (absoluteMax - absoluteMin == 0) {
            normalizedMinValue = 0d;
        } else {
            // For 0..100 with the max fraction at 0.5, a value of 80 gives 0.8, which is cut to
            // 0.5, so the minimum lands on the maximum; -10 gives -0.1, raised to 0.
            normalizedMinValue = Math.max(0d, Math.min(toNormalized(value), normalizedMaxValue));
        }
        // Only schedules a redraw; the listener is not called.
        invalidate();
    }

    /**
     * Values outside the absolute range are clamped. The maximum cannot pass the minimum.
     */
    public void setSelectedMaxValue(T value) {
        if (absoluteMax - absoluteMin == 0) {
            normalizedMaxValue = 1d;
        } else {
            // For 0..100 with the min fraction at 0.3, a value of 20 gives 0.2, raised to 0.3; 150
            // gives 1.5, cut to 1.
            normalizedMaxValue = Math.min(1d, Math.max(toNormalized(value), normalizedMinValue));
        }
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width falls back to 200 px only when the parent sets no size.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Height is the thumb diameter plus vertical padding; when the parent gives a size, the
        // smaller of the two is used.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;

        // The grey track runs from padding to width minus padding, centred vertically.
        lineRect.set(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2);
        canvas.drawRect(lineRect, linePaint);

        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // The same rect is reused with only its ends moved, so the coloured selection is drawn
        // over the grey track at equal thickness.
        lineRect.left = minX;
        lineRect.right = maxX;
        canvas.drawRect(lineRect, rangePaint);

        // Thumbs are drawn last so they cover the ends of the selection.
        canvas.drawCircle(minX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touch events.
        if (!isEnabled()) {
            return false;
        }
        // The mask drops the pointer-index bits, so multi-touch actions still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // nearerThumb returns THUMB_NONE only when the view is too narrow to hold a track.
                pressedThumb = nearerThumb(event.getX());
                if (pressedThumb == THUMB_NONE) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps scrolling parents from taking over the drag once a thumb is held.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Applying the down event at once makes a tap jump the thumb to the finger.
                trackTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    trackTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != THUMB_NONE) {
                    // The release position is applied before the thumb is cleared, so the last
                    // movement is not lost.
                    trackTouchEvent(event);
                }
                pressedThumb = THUMB_NONE;
                setPressed(false);
                // Redraws after the pressed state is dropped.
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int nearerThumb(float touchX) {
        // A width of twice the padding or less leaves a track of zero or negative length.
        if (getWidth() <= 2 * padding) {
            return THUMB_NONE;
        }
        float minDistance = Math.abs(touchX - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(touchX - normalizedToScreen(normalizedMaxValue));
        // With both thumbs on one spot, the touch side decides which one follows.
        if (minDistance == maxDistance) {
            return touchX < normalizedToScreen(normalizedMinValue) ? THUMB_MIN : THUMB_MAX;
        }
        return minDistance < maxDistance ? THUMB_MIN : THUMB_MAX;
    }

    private void trackTouchEvent(MotionEvent event) {
        // Already clamped to 0..1 by screenToNormalized.
        double value = screenToNormalized(event.getX());
        double oldMin = normalizedMinValue;
        double oldMax = normalizedMaxValue;
        if (pressedThumb == THUMB_MIN) {
            // Dragging the minimum past the maximum stops it on the maximum, and the reverse holds
            // for the maximum thumb.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
        // Repeated moves that clamp to the same spot, such as beyond either end, notify nobody.
        if (oldMin != normalizedMinValue || oldMax != normalizedMaxValue) {
            invalidate();
            if (listener != null) {
                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            }
        }
    }

    private float normalizedToScreen(double normalized) {
        // With width 248 and padding 24, the track is 200 px long and fraction 0.25 maps to x = 24
        // + 50 = 74.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float screenX) {
        float width = getWidth();
        if (width <= 2 * padding) {
            return 0d;
        }
        // The inverse of normalizedToScreen: x = 74 gives (74 - 24) / 200 = 0.25, and x outside
        // the track is clamped to 0 or 1.
        double result = (screenX - padding) / (width - 2 * padding);
        return Math.min(1d, Math.max(0d, result));
    }

    private double toNormalized(T value) {
        // Not clamped here; the setters clamp the result. For 10..110, a value of 35 gives 0.25.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // For an Integer range 0..10, fraction 0.33 gives 3.3, which rounds to 3; Float and Double
        // keep the fraction unrounded.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number number;
        // Exact class match, so a subclass of one of these types falls through to Double.
        if (numberType == Integer.class) {
            number = (int) Math.round(value);
        } else if (numberType == Long.class) {
            number = Math.round(value);
        } else if (numberType == Float.class) {
            number = (float) value;
        } else if (numberType == Short.class) {
            number = (short) Math.round(value);
        } else if (numberType == Byte.class) {
            number = (byte) Math.round(value);
        } else {
            number = value;
        }
        return (T) number;
    }
}
