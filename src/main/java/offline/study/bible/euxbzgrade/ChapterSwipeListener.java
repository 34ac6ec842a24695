package offline.study.bible.euxbzgrade;

import android.content.Context;
import android.view.View;

import app.background.SwipeGestureListener;

/**
 * Gestures on the chapter reader (PetitioHjymt). Vertical swipes hide or show the bottom bar. A
 * left swipe moves to the next chapter and a right swipe to the previous one.
 */
class ChapterSwipeListener extends SwipeGestureListener {

    final PetitioHjymt activity;

    ChapterSwipeListener(PetitioHjymt activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSwipeUp() {
        // Swipes first set the bars-toggled flag, then animate the bottom bar over 300 ms: up
        // hides it with GONE.
        PetitioHjymt.setBarsToggled(this.activity, true);
        this.activity.prefsHelper.setVisibilityAnimated(PetitioHjymt.getBottomBar(this.activity), View.GONE, 300L);
    }

    @Override
    public void onSwipeDown() {
        PetitioHjymt.setBarsToggled(this.activity, true);
        // Swipe down brings the bottom bar back with VISIBLE.
        this.activity.prefsHelper.setVisibilityAnimated(PetitioHjymt.getBottomBar(this.activity), View.VISIBLE, 300L);
    }

    @Override
    public void onSwipeLeft() {
        // Swipes only navigate when the matching button is enabled, so they stop at the first and
        // last chapter as the buttons do.
        if (PetitioHjymt.getNextButton(this.activity).isEnabled()) {
            // Navigation mode 1 is set before navigating, as with the reverse swipe.
            this.activity.setNavigationMode(1);
            PetitioHjymt.navigate(this.activity, "next");
        }
    }

    @Override
    public void onSwipeRight() {
        if (PetitioHjymt.getPrevButton(this.activity).isEnabled()) {
            this.activity.setNavigationMode(1);
            PetitioHjymt.navigate(this.activity, "prev");
        }
    }
}
