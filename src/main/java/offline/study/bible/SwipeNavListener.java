/*
 * Attached as the book list's touch listener, it turns swipes into tab changes: a left swipe calls
 * navigateTab("prev") and a right swipe calls navigateTab("next") on the host.
 */
package offline.study.bible;

import android.content.Context;

import app.background.SwipeGestureListener;

class SwipeNavListener extends SwipeGestureListener {
    private final HomeActivity owner;

    SwipeNavListener(HomeActivity owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onSwipeLeft() {
        owner.navigateTab("prev");
    }

    @Override
    public void onSwipeRight() {
        owner.navigateTab("next");
    }
}
