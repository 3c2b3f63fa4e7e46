/*
 * Stand-in for com.rey.material.widget.ListView (rey5137 material), whose library can't be loaded here
 * (it needs appcompat-v7, which no registry here serves): the plain Android ListView.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
