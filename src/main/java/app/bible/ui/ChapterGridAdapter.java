/*
 * Builds the chapter grid entirely in code: each cell is a plain TextView sized and styled in
 * onCreateViewHolder, then given its number, border and fill in onBindViewHolder. The selection is
 * stored as a chapter number rather than a position. setSelectedChapter finds the old and new
 * cells with indexOf and rebinds only those two. Each bind also replaces the cell's click
 * listener, which looks up the position at tap time.
 */
package app.bible.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.AppUtils;

import offline.study.bible.BibleApplication;

/**
 * Grid of a book's chapter numbers (ChaptersActivity). Each cell is a rounded box with the chapter
 * number; the selected chapter (the last one read) is filled with the accent colour. A tap reports
 * the cell position and its chapter number.
 */
public class ChapterGridAdapter extends RecyclerView.Adapter<ChapterGridAdapter.ChapterHolder> {

    /** Called with the adapter position and the chapter number of the tapped cell. */
    public interface OnChapterClickListener {
        /**
         * The position is the index in the list and chapterNum is the value stored there; they
         * need not differ by one if the list skips numbers.
         */
        void onChapterClick(int position, int chapterNum);
    }

    private final Context context;
    private final ArrayList<Integer> chapters;
    private final int accentColor;
    private OnChapterClickListener listener;
    private Typeface typeface;
    /**
     * Starts at 0, so no cell is filled until a chapter is selected, unless the list itself holds
     * 0.
     */
    private int selectedChapter;

    public ChapterGridAdapter(Context context, ArrayList<Integer> chapters) {
        // Falls back to the application context, because onCreateViewHolder and onBindViewHolder
        // read display metrics from it.
        this.context = (context != null) ? context : BibleApplication.getAppContext();
        this.chapters = (chapters != null) ? chapters : new ArrayList<>();
        this.accentColor = AppUtils.INSTANCE.getThemeColor(this.context, "oeatethWmnv");
        this.typeface = AppUtils.INSTANCE.getTypeface(this.context);
    }

    public void setOnChapterClick(OnChapterClickListener listener) {
        this.listener = listener;
    }

    /** Highlights the cell of the given chapter number (1-based); other values clear it. */
    public void setSelectedChapter(int chapterNum) {
        int old = selectedChapter;
        selectedChapter = chapterNum;
        // Rebinds only when the value changes: going from 3 to 5 refreshes the cells holding 3 and
        // 5 and nothing else.
        if (old != chapterNum) {
            refreshChapter(old);
            refreshChapter(chapterNum);
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    private void refreshChapter(int chapterNum) {
        // The int is boxed to an Integer, so this is a lookup by value; a chapter not in the list
        // gives -1 and is skipped.
        int position = chapters.indexOf(chapterNum);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cells are 48dp tall with 4dp margins: at density 2 that is 96px high with 8px on every
        // side.
        float density = context.getResources().getDisplayMetrics().density;
        TextView cell = new TextView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(48 * density));
        int margin = Math.round(4 * density);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cell.setClickable(true);
        cell.setFocusable(true);
        return new ChapterHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
        int chapterNum = chapters.get(position);
        TextView cell = holder.numberView;
        cell.setText(String.valueOf(chapterNum));
        if (typeface != null) {
            cell.setTypeface(typeface);
        }
        boolean selected = chapterNum == selectedChapter;
        float density = context.getResources().getDisplayMetrics().density;
        // A new drawable per bind keeps a recycled cell from keeping the fill of the chapter it
        // showed before.
        GradientDrawable box = new GradientDrawable();
        box.setCornerRadius(6 * density);
        // Keeps the border at least 1px: density 0.75 rounds to 1, and density 2.625 gives 3.
        box.setStroke(Math.max(1, Math.round(density)), accentColor);
        box.setColor(selected ? accentColor : Color.TRANSPARENT);
        cell.setBackground(box);
        if (selected) {
            cell.setTextColor(Color.WHITE);
        } else {
            // Restores the colour captured when the holder was made, since a recycled cell may
            // still be white from a selected chapter.
            cell.setTextColor(holder.defaultTextColor);
        }
        cell.setOnClickListener(v -> {
            // Read at tap time, so a list change after binding still reports the cell's current
            // position.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onChapterClick(pos, chapters.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        final TextView numberView;
        final int defaultTextColor;

        ChapterHolder(TextView view) {
            super(view);
            numberView = view;
            // Captured before any bind can set the text colour.
            defaultTextColor = view.getCurrentTextColor();
        }
    }
}
