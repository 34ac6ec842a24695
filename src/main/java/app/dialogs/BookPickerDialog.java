/*
 * Shows a grid of bible books in a dialog over a ChaptersActivity and hands the chosen book back
 * to it. The list comes from BibleRepository and BookGridAdapter draws it. A selection saves the
 * book id under "lastBook", marks it in the adapter, calls the activity's selectBook and closes
 * the dialog. The grid has one column in portrait and two in landscape. A positive current
 * position is highlighted and scrolled into view shortly after the adapter is set, and closing the
 * dialog drops that pending scroll and detaches the adapter.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background.AppUtils;
import app.background.BibleRepository;

import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StyleIds;

import app.bible.ui.BookGridAdapter;

import java.util.ArrayList;

import offline.study.bible.euxbzgrade.ChaptersActivity;

public enum BookPickerDialog {
    /**
     * The only instance; it keeps no state between calls.
     */
    INSTANCE;

    /**
     Opens the bible book selection grid.*/
    public void showBookPicker(final Context context,
                               final int currentPosition) {
        if (context == null) {
            return;
        }
        Context current = context;
        // The walk stops at a ChaptersActivity. The check that follows tests only for
        // AppCompatActivity, so the cast below expects that activity to be a ChaptersActivity.
        while ((current instanceof ContextWrapper) &&
                (!(current instanceof ChaptersActivity))) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (current instanceof AppCompatActivity) {
            final ChaptersActivity activity = (ChaptersActivity) current;

            AppUtils appUtils = AppUtils.INSTANCE;
            BibleRepository bibleRepository =
                    BibleRepository.INSTANCE;
            // The list is fetched with the key "xwpkziGfvde" as it stands.
            final ArrayList bookList =
                    bibleRepository.getBookList(context, "xwpkziGfvde");

            // Read through the application context; when it is null, selection still works but the
            // last book is not saved.
            final SharedPreferences prefs =
                    appUtils.getPrefs(context.getApplicationContext());

            final Dialog dialog = new Dialog
                    (context, StyleIds.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            LayoutInflater inflater =
                    LayoutInflater.from(context);

            LinearLayout dialogViewWrapper =
                    (LinearLayout) inflater.inflate
                            (LayoutIds.dialogBookPicker, null);
            // The minimum height is 4000 divided by the scaled density. Example: scaledDensity 2.0
            // gives 2000 pixels, so the value shrinks as font scale or density grows.
            dialogViewWrapper.setMinimumHeight
                    ((int) (4000.0F / context.getResources().getDisplayMetrics().scaledDensity));
            dialog.setContentView(dialogViewWrapper);

            int primaryColor = appUtils.getThemeColor(context, "oeatethWmnv");
            TextView title =
                    dialogViewWrapper.findViewById(IdIds.pickerTitle);
            if (title != null) {
                title.setTextColor(primaryColor);
                Drawable bg = title.getBackground();
                // The border is recoloured only when the background is a layer list whose first
                // layer is a GradientDrawable; any other background is left as is.
                if (bg instanceof LayerDrawable) {
                    LayerDrawable ld = (LayerDrawable) bg;
                    Drawable border = ld.getDrawable(0);
                    if (border instanceof GradientDrawable) {
                        GradientDrawable gd = (GradientDrawable) border;
                        // The stroke width is half the density, truncated. Example: density 3.0
                        // gives 1 pixel, and density 1.0 gives 0.
                        int strokeWidth = (int) (context.getResources().getDisplayMetrics().density * 0.5F);
                        gd.setStroke(strokeWidth, primaryColor);
                    }
                }
            }

            RecyclerView bookRecycler =
                    dialogViewWrapper.findViewById
                            (IdIds.bookList);
            int spanCount = 1;
            if (context.getResources().getConfiguration().
                    orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 2;
            }
            bookRecycler.setLayoutManager
                    (new GridLayoutManager(context, spanCount));
            appUtils.setEdgeColor(bookRecycler, primaryColor);
            final BookGridAdapter bookAdapter =
                    new BookGridAdapter(context, bookList);
            // A null book is ignored and the dialog stays open.
            bookAdapter.setOnBookSelectListener((position, book) -> {

                if (book != null) {
                    int id = book.getBookId();
                    String name = book.getName();
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("lastBook", id);
                        editor.apply();
                    }
                    bookAdapter.setSelectedBook(id);
                    activity.selectBook(id, name);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            bookRecycler.setAdapter(bookAdapter);
            final Runnable scrollTask = new Runnable() {
                @Override
                public void run() {
                    RecyclerView.LayoutManager layoutManager =
                            bookRecycler.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                        // Scrolls to two positions before the current one, clamped at 0. Example:
                        // position 5 scrolls to 3, and position 1 scrolls to 0.
                        int scrollPosition = Math.max(0, currentPosition - 2);
                        gridManager.scrollToPositionWithOffset(scrollPosition, 0);
                    }
                }
            };

            // Only a positive position is marked and scrolled to, 150 ms after the adapter is set;
            // position 0 leaves the grid at its top.
            if (currentPosition > 0) {
                bookAdapter.setSelectedBook(currentPosition);
                bookRecycler.postDelayed(scrollTask, 150);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // Removing the pending scroll and the adapter on dismiss stops the scroll task
                    // from running against a closed dialog.
                    bookRecycler.removeCallbacks(scrollTask);
                    bookRecycler.setAdapter(null);
                }
            });

            ((ImageView) dialogViewWrapper.findViewById
                    (IdIds.closeButton)).setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            // The dialog is shown only while the activity is not finishing.
            if (!(activity.isFinishing())) {
                dialog.show();
            }
        }
    }

}
