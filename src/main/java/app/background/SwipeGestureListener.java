/*
 * Turns fling gestures on a view into swipe callbacks. The larger displacement decides between
 * horizontal and vertical. That axis must then exceed 180 px in distance and 150 px/s in velocity.
 * Subclasses must handle left and right swipes, while up and down are optional no-ops.
 */
package app.background;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class SwipeGestureListener implements View.OnTouchListener {

    /**
     * Raw pixels and pixels per second, matching MotionEvent coordinates and fling velocities.
     * They are not scaled for density.
     */
    private static final int minDistance = 180;
    private static final int minVelocity = 150;
    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        // The detector holds the application context, not the caller's, so an activity is not kept
        // by it.
        Context appContext = context.getApplicationContext();
        gestureDetector = new GestureDetector(appContext, new FlingListener());
    }

    public abstract void onSwipeLeft();
    public abstract void onSwipeRight();
    public void onSwipeUp() {}
    public void onSwipeDown() {}

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Taking the down keeps the rest of the gesture coming to this listener, so flings are
            // seen on any view; the view's own handling no longer clicks on the up.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The starting event can be null, and then no swipe is reported.
            if (e1 == null) return false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Equal displacements count as vertical. Example: dx = -200, dy = 50 with
                // velocityX = -300 is horizontal, beyond both thresholds, and negative, so it
                // calls onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > minDistance && Math.abs(velocityX) > minVelocity) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > minDistance && Math.abs(velocityY) > minVelocity) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Always false, even after a swipe fires.
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null event is not handled.
        if (event == null) return false;
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Calls performClick itself on finger-up, so click listeners and accessibility still
            // see a click even though the detector consumes the gesture.
            v.performClick();
        }
        
        return gestureDetector.onTouchEvent(event);
    }
}
