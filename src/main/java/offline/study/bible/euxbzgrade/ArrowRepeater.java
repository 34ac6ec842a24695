package offline.study.bible.euxbzgrade;

import android.content.Context;

import app.background.SwipeGestureListener;

class ArrowRepeater extends SwipeGestureListener {

    final ChapterActivity activity;

    ArrowRepeater(ChapterActivity section, Context context) {
        super(context);
        this.activity = section;
    }

    @Override
    public void onSwipeUp() {
        // Swipes first set the bars-toggled flag, then animate the bottom bar over 300 ms: up
        // hides it with GONE (8).
        ChapterActivity.setBarsToggled(this.activity, true);
        ChapterActivity chapterActivity = this.activity;
        chapterActivity.prefsHelper.setVisibilityAnimated(ChapterActivity.getBottomBar(chapterActivity), 8, 300L);
    }

    @Override
    public void onSwipeDown() {
        ChapterActivity.setBarsToggled(this.activity, true);
        ChapterActivity chapterActivity = this.activity;
        // Swipe down brings the bottom bar back with VISIBLE (0).
        chapterActivity.prefsHelper.setVisibilityAnimated(ChapterActivity.getBottomBar(chapterActivity), 0, 300L);
    }

    @Override
    public void onSwipeLeft() {
        // Swipes only navigate when the matching button is enabled, so they stop at the first and
        // last chapter as the buttons do.
        if (ChapterActivity.getNextButton(this.activity).isEnabled()) {
            // Navigation mode 1 is set before navigating, as with the reverse swipe.
            this.activity.setNavigationMode(1);
            ChapterActivity.navigate(this.activity, "next");
        }
    }

    @Override
    public void onSwipeRight() {
        if (ChapterActivity.getPrevButton(this.activity).isEnabled()) {
            this.activity.setNavigationMode(1);
            ChapterActivity.navigate(this.activity, "prev");
        }
    }
}
