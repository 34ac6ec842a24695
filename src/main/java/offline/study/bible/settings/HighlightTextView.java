/*
 * Draws a translucent black box behind each laid-out line, then the text over it. Each box extends
 * 10 px past the line's left and right edges, and alpha 150 of 255 leaves the background partly
 * visible. Until a layout exists, nothing extra is drawn and another frame is requested.
 */
package offline.study.bible.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HighlightTextView extends AppCompatTextView {
    private final Rect bounds = new Rect();
    private final Paint paint = new Paint();

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.BLACK);
        paint.setAlpha(150);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            final int lineCount = layout.getLineCount();

            // Translucent background behind each line; the last line ignores extra spacing
            for (int i = 0; i < lineCount; ++i) {
                bounds.top = layout.getLineTop(i);
                bounds.left = (int) (layout.getLineLeft(i) - 10);
                bounds.right = (int) layout.getLineRight(i) + 10;
                // For example, with 4 px of extra spacing, a non-last line's box ends 4 px above
                // the next line's top, leaving a gap.
                bounds.bottom = (int) (layout.getLineBottom(i) - (i + 1 == lineCount ? 0f : layout.getSpacingAdd()));
                canvas.drawRect(bounds, paint);
            }

        } else {
            postInvalidateOnAnimation();
        }

        super.onDraw(canvas);
    }
}
