/*
 * Builds an alert dialog showing HTML text in a selectable, scrollable TextView. The text view is
 * styled with the given font and a theme colour, and it sits in a centred, margined frame. The
 * dialog is shown only while the activity is still alive. It is returned either way, and null is
 * returned only when there is no context.
 */
package app.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.DimenIds;
import app.base.StringIds;

public enum HtmlDialogHelper {
    INSTANCE;

    public AlertDialog createHtmlDialog(Context context, Activity activity, String htmlContent, Typeface font) {
        if (context == null) return null;

        TextView htmlTextView = new TextView(context);
        htmlTextView.setText(Html.fromHtml(htmlContent));
        htmlTextView.setTextIsSelectable(true);

        // Any IndexOutOfBoundsException thrown while handling a touch on the selectable text is
        // swallowed, and the touch is reported as handled instead of crashing.
        htmlTextView.setMovementMethod(new ArrowKeyMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                try {
                    return super.onTouchEvent(widget, buffer, event);
                } catch (IndexOutOfBoundsException e) {
                    return true;
                }
            }
        });

        htmlTextView.setTypeface(font);
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        float textSizePx = context.getResources().getDimension(DimenIds.htmlTextSize);
        htmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

        int highlightColor = AppUtils.INSTANCE.getThemeColor(context, "vascendiOcsdh");
        htmlTextView.setHighlightColor(highlightColor);

        // 8 dp of padding converted to pixels. At density 2 that is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        htmlTextView.setPadding(padding, padding, padding, padding);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(htmlTextView);

        FrameLayout container = new FrameLayout(context);
        // 15 dp margin on the sides, with half of it on top and a quarter below. At density 2 that
        // is 30, 15 and 7 px, since 30/4 truncates.
        int margin = (int) (15 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(margin, margin / 2, margin, margin / 4);

        container.addView(scrollView, layoutParams);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(container)
                .setTitle(context.getString(StringIds.dialogTitle))
                .setCancelable(true)
                .setNegativeButton(context.getString(StringIds.closeButton), null)
                .create();

        // activity must be non-null here. If it is finishing or destroyed, the dialog is built but
        // never shown.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
            // Called after show, when the dialog's buttons exist.
            AppUtils.INSTANCE.tintNegativeButton(context, dialog);
        }

        return dialog;
    }
}
