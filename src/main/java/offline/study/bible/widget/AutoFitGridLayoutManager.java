/*
 * A grid layout manager that recomputes its column count on each layout pass from the available
 * width and a fixed column width, both in pixels.
 */
package offline.study.bible.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        // Starts with one column; the real count is set at the first layout once the width is
        // known.
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Before measurement the width is 0, so the span count is left as it was.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Fit as many columns of the given width as the available space allows.
        if (contentWidth > 0 && columnWidth > 0) {
            // Example: 1080 px wide with 40 px total padding and 250 px columns gives 1040 / 250 =
            // 4 columns; a column wider than the space still gives 1.
            int newSpanSize = Math.max(1, contentWidth / columnWidth);
            setSpanCount(newSpanSize);
        }
        super.onLayoutChildren(recycler, state);
    }
}
