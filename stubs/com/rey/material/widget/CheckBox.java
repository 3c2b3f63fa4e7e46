/*
 * Stand-in for com.rey.material.widget.CheckBox (rey5137 material), whose library can't be loaded here
 * (it needs appcompat-v7, which no registry here serves): the plain Android CheckBox.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
