/*
 * Inflates main_item_layout on its own, measures the row exactly 400 pixels wide with up to 1000
 * of height, and checks that its gridImageView then measures 400 by 300.
 */
package com.evriza.photoflow.controller;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.evriza.photoflow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Rect43LayoutTest {

    @Test
    public void flowRowPictureIsFourByThree() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main_item_layout, null);
        // AT_MOST leaves the height open, so the expected 300 must come from the picture's width:
        // 400 × 3 / 4.
        row.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        View picture = row.findViewById(R.id.gridImageView);
        assertEquals(400, picture.getMeasuredWidth());
        assertEquals(300, picture.getMeasuredHeight());
    }
}
