package com.evriza.photoflow.controller;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text, icon and font hooks for each state of a pull-to-refresh header.
 */
public interface ILoadingLayout
{

    public abstract void setLastUpdatedLabel(CharSequence charsequence);

    public abstract void setLoadingDrawable(Drawable drawable);

    public abstract void setPullLabel(CharSequence charsequence);

    public abstract void setRefreshingLabel(CharSequence charsequence);

    public abstract void setReleaseLabel(CharSequence charsequence);

    public abstract void setTextTypeface(Typeface typeface);
}
