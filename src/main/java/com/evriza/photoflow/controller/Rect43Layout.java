package com.evriza.photoflow.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class Rect43Layout extends ImageView
{

    public Rect43Layout(Context context)
    {
        super(context);
    }

    public Rect43Layout(Context context, AttributeSet attrset)
    {
        super(context, attrset);
    }

    public Rect43Layout(Context context, AttributeSet attrset, int defStyle)
    {
        super(context, attrset, defStyle);
    }

    // Height is always 3/4 of the measured width (4:3 aspect ratio)
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        int childWidthSize = getMeasuredWidth();
        // The super call gets a fixed width and a height of width*0.75, e.g. 400 wide gives 300
        // high; the incoming height spec is ignored.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)(childWidthSize * 0.75D), View.MeasureSpec.EXACTLY));
    }
}
