/*
 * Setter contract for a loading indicator: its drawable, its text typeface, and its label strings
 * for the pull, release, refreshing and last-updated states.
 */
package com.evriza.photoflow.controller;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setTextTypeface(Typeface typeface);
}
