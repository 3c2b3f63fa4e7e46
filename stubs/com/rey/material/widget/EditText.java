/*
 * Stand-in for com.rey.material.widget.EditText (rey5137 material), whose library can't be loaded here
 * (it needs appcompat-v7, which no registry here serves): the plain Android EditText.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
