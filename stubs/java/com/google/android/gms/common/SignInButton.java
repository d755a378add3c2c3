// Stand-in for Google Sign-In's SignInButton: a FrameLayout holding one TextView (the label the app sets).
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new TextView(context));
    }

    /**
     * Does nothing in this stub, while Google's button changes its size; setColorScheme likewise
     * ignores the colour scheme.
     */
    public void setSize(int buttonSize) {
    }

    public void setScopes(Scope[] scopes) {
    }

    public void setColorScheme(int colorScheme) {
    }
}
