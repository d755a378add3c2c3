package com.zenletix.videointerview.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with the app's text face. Other views borrow its typeface through getTypeface(). The
 * face is the system sans-serif, so no font file is needed; a bold or italic style set in XML is
 * kept.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface current = getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
    }
}
