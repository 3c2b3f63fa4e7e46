/*
 * Sends the handler an empty message, with what 0, for every fling; other gestures send nothing.
 */
package com.evriza.photoflow.tools;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Messages its handler when the user flings.
 */
public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Handler handler;

    public MyOnGestureListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so a view that passes on the detector's result
        // keeps receiving the gesture that ends in a fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        handler.sendEmptyMessage(0);
        return true;
    }
}
