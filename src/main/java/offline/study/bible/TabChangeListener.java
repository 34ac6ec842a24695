/*
 * Reacts to tab selections on the home TabLayout. It stores the chosen tab key under "lastTab"
 * through the host's shared editor and asks the host to load that tab's books on its worker
 * thread. Unselect and reselect are ignored, so tapping the current tab loads nothing again.
 */
package offline.study.bible;

import com.google.android.material.tabs.TabLayout;

class TabChangeListener implements TabLayout.OnTabSelectedListener {
    private final HomeActivity owner;

    TabChangeListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The fade runs only when BibleApplication.lowRamDevice is off.
        if (!BibleApplication.lowRamDevice) {
            // clearAnimation stops a running fade, so a quick series of switches restarts the 700
            // ms fade-in from the beginning each time.
            if (owner.bookList != null) {
                owner.bookList.clearAnimation();
            }
            owner.prefsHelper.fadeIn(owner.bookList, 700);
        }
        if (tab != null) {
            // Positions 0, 1 and 2 match the keys selectTab maps to indices; any other position
            // stores and loads nothing.
            switch (tab.getPosition()) {
                case 0:
                    owner.prefsEditor.putString("lastTab", "xwpkziGfvde").apply();
                    owner.loadFirstTab();
                    break;
                case 1:
                    owner.prefsEditor.putString("lastTab", "yrhzxgJehosha").apply();
                    owner.loadSecondTab();
                    break;
                case 2:
                    owner.prefsEditor.putString("lastTab", "ymahytRemnan").apply();
                    owner.loadThirdTab();
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
