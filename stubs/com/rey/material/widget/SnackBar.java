/*
 * Stand-in for com.rey.material.widget.SnackBar (rey5137 material), whose library can't be loaded
 * here (it needs appcompat-v7, which no registry here serves): a text bar that shows its text for
 * its duration and reports STATE_SHOWN while shown.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SnackBar extends TextView {
    public static final int STATE_DISMISSED = 0;
    public static final int STATE_SHOWN = 1;

    private int state = STATE_DISMISSED;
    private long duration;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SnackBar(Context context) {
        super(context);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackBar applyStyle(int resId) {
        setTextAppearance(resId);
        return this;
    }

    public SnackBar text(CharSequence text) {
        setText(text);
        return this;
    }

    /** This stand-in has no action button; the action text is not shown. */
    public SnackBar actionText(CharSequence text) {
        return this;
    }

    public SnackBar duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        state = STATE_SHOWN;
        removeCallbacks(dismissRunnable);
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        removeCallbacks(dismissRunnable);
        setVisibility(View.GONE);
        state = STATE_DISMISSED;
    }

    public int getState() {
        return state;
    }
}
