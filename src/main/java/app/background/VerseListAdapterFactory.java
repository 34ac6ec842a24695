/*
 * Builds a VerseListAdapter for the given data and attaches the search context to it. It returns
 * null when no context is given, so callers must check the result.
 */
package app.background;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.bible.ui.VerseListAdapter;

public enum VerseListAdapterFactory {
    INSTANCE;

    public VerseListAdapter createAdapter(Context c, ArrayList data, ArrayList defVerseList,
                                       RelativeLayout containerVerseRecycle, String when) {
        if (c == null) return null;
        VerseListAdapter adapter = new VerseListAdapter(c, data);
        adapter.setSearchContext(defVerseList, containerVerseRecycle, when);
        return adapter;
    }
}
