/*
 * Feeds every touch to a GestureDetector and turns a fling that is mostly horizontal, long enough
 * and fast enough into onSwipeLeft or onSwipeRight. Subclasses override those two methods, which
 * do nothing here.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into onSwipeLeft or onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels and velocity in pixels per second, both measured along X.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float distanceX = end.getX() - start.getX();
                // Example: moving 150 px right and 40 px down at 800 px/s counts as a right swipe;
                // 80 px fails the distance check, and 120 px right with 200 px down is mostly
                // vertical, so it is ignored.
                if (Math.abs(distanceX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY
                        || Math.abs(distanceX) < Math.abs(end.getY() - start.getY())) {
                    return false;
                }
                if (distanceX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's answer decides whether the view treats the touch as consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
