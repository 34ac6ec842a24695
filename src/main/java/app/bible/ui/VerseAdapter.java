package app.bible.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.background.AppUtils;
import app.background.ClickableLinkMovement;
import app.background.ResultCache;


import app.model.VerseItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import offline.study.bible.BibleApplication;

/**
 * Adapter that displays the verses of a chapter, together with their numbers, notes,
 * headings and the text of a comparison version.
 */
public class VerseAdapter extends RecyclerView.Adapter {

    // Cached resources shared by all adapters
    private static boolean digitWidthsMeasured;
    /**
     * These flags and colors are static, so every adapter shares them; they are filled once by
     * loadResources and refilled only after resetResources.
     */
    private static boolean showNotes;
    private static boolean showHeadings;
    private static boolean showSubtitles;
    private static boolean resourcesLoaded;
    private static int textColor;
    private static int panelColor;
    private static int backgroundColor;
    private static int primaryTextColor;
    private static int accentTextColor;
    private static int subtitleColor;
    private static int detailColor;
    private static int basePadding;
    private static int hangingIndent;
    private static int spacing;
    /**
     * Leading margins for verse text when numbers are shown: the width of one, two or three bold
     * digits plus basePadding and spacing. For example, a digit 9 px wide with 42 px of padding
     * and spacing gives 51 px for a one digit verse.
     */
    private static int digitWidth1;
    private static int digitWidth2;
    private static int digitWidth3;

    private ArrayList comparisonVerses;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private IconClickListener iconClickListener;
    private VerseAdapter.ReferenceClickListener referenceClickListener;
    private ActionListener actionListener;
    private TextLongClickListener textLongClickListener;
    private LongClickListener longClickListener;

    private boolean showCrossRefs,showTitles, showVerseNumbers,showFootnotes,compact;
    private int displayMode,currentVerse,highlightMode;
    private String mode;
    private CharSequence noteText;
    private CharSequence extraText;

    private final app.ads.AppUtils colorPalette = app.ads.AppUtils.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    // Thread pool for async text processing to avoid blocking main thread
    private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Activity activity;
    private final ArrayList verses;
    private Typeface typeFace;
    private final GradientDrawable panelBackground;
    private final GradientDrawable highlightBackground;

    public VerseAdapter(Context context, Activity activity, ArrayList verses) {
        this.context = context;
        this.activity = activity;
        this.verses = verses;
        // The typeface is loaded before resources so that view holders created later start with
        // it.
        typeFace = appUtils.getTypeface(context);
        // Must run before the backgrounds below are colored, because panelColor is only set here.
        loadResources();
        ClickableLinkMovement.getInstance().attach(context, activity);
        panelBackground = appUtils.createRoundedBackground(context);
        highlightBackground = appUtils.createRoundedBackground(context);
        panelBackground.setColor(panelColor);
        highlightBackground.setColor(panelColor);
    }

    /**
     * Measures the widths of one, two and three digit verse numbers, used as the
     * leading margin of the verse text.
     */
    private void measureDigits(TextView view) {
        // Measured only once for all adapters, from the first created number view; setTypeface
        // clears the flag so the next bound holder measures again.
        if (!digitWidthsMeasured && view != null) {
            Paint paint = view.getPaint();
            if (paint != null) {
                // Bold is forced because verse numbers are drawn in bold (see applyTypeface); this
                // also changes the paint of the view it was taken from.
                paint.setFakeBoldText(true);
                // The integer cast drops the fractional width before padding is added.
                digitWidth1 = (int) paint.measureText("0") + basePadding + spacing;
                digitWidth2 = (int) paint.measureText("00") + basePadding + spacing;
                digitWidth3 = (int) paint.measureText("000") + basePadding + spacing;
                digitWidthsMeasured = true;
            }
        }
    }

    private void loadResources() {
        if (!resourcesLoaded) {
            textColor = appUtils.getThemeColor(context, "oeatethWmnv");
            panelColor = appUtils.getThemeColor(context, "vascendiOcsdh");
            backgroundColor = ContextCompat.getColor(context, BoolIds.background);
            primaryTextColor = ContextCompat.getColor(context, BoolIds.primary_text);
            accentTextColor = ContextCompat.getColor(context, BoolIds.accent_text);
            subtitleColor = ContextCompat.getColor(context, BoolIds.subtitle_text);
            detailColor = ContextCompat.getColor(context, BoolIds.detail_text);
            basePadding = appUtils.dpToPx(context, 16.0F);
            hangingIndent = appUtils.dpToPx(context, 10.0F);
            spacing = appUtils.dpToPx(context, 10.0F);
            // Each display switch is on only when its string resource is exactly "1"; any other
            // value turns it off.
            showNotes = context.getString(StringIds.show_notes).equals("1");
            showHeadings = context.getString(StringIds.show_headings).equals("1");
            showSubtitles = context.getString(StringIds.show_subtitles).equals("1");
            resourcesLoaded = true;
        }
    }

    /**
     * Reset the cached resources so that they are loaded again.
     */
    public static void resetResources() {
        // Only clears the flag; the cached values stay until the next adapter is constructed and
        // reloads them.
        resourcesLoaded = false;
    }

    /**
     * Update verse display options at runtime.
     */
    public void setDisplayOptions(boolean showCrossRefs, boolean showTitles, boolean showVerseNumbers, boolean showFootnotes,
            int displayMode, int currentVerse, int highlightMode, String mode, boolean compact, CharSequence noteText,
            CharSequence extraText) {
        this.showCrossRefs = showCrossRefs;
        this.showTitles = showTitles;
        this.showVerseNumbers = showVerseNumbers;
        this.showFootnotes = showFootnotes;
        this.displayMode = displayMode;
        this.currentVerse = currentVerse;
        this.highlightMode = highlightMode;
        this.mode = mode;
        this.compact = compact;
        this.noteText = noteText;
        this.extraText = extraText;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Stores the state of the given verse and refreshes its row.
     *
     * @param verseNumber the verse number, one based
     * @param verse the verse item, may be null
     */
    public void updateVerse(int verseNumber, VerseItem verse) {
        // Verse numbers are one based and are mapped straight to list positions, so the list is
        // expected to hold verse n at index n - 1.
        int position = verseNumber - 1;
        if (position >= 0 && position < getItemCount()) {
            if (verse != null) {
                // With a null verse the row is still refreshed, but nothing is cached.
                ResultCache.INSTANCE.put(
                        verse.getBookNumber(),
                        verse.getChapterNumber(),
                        verseNumber,
                        verse.getHighlight(),
                        verse.isEmphasized(),
                        verse.getHeading(),
                        verse.getReference()
                );
            }
            notifyItemChanged(position);
        }
    }

    public void setReferenceClickListener(VerseAdapter.ReferenceClickListener listener) {
        referenceClickListener = listener;
    }

    /**
     * Changes the typeface used when rendering the text for verses.
     *
     * @param typeface the new typeface
     */
    public void setTypeface(Typeface typeface) {
        typeFace = typeface;
        // Reset digit width measurements as they depend on the typeface
        digitWidthsMeasured = false;
        notifyDataSetChanged();
    }

    /**
     * Returns the number of items in the underlying data list.
     *
     * @return the item count, or zero if no list has been set
     */
    @Override
    public int getItemCount() {
        return (verses != null) ? verses.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVerse((VerseViewHolder) holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After shutdown every bind falls back to setting text directly on the main thread.
        if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
            asyncExecutor.shutdown();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears text from recycled rows so a reused view does not briefly show an earlier verse.
        resetHolder((VerseViewHolder) holder);
    }

    public void setIconClickListener(IconClickListener listener) {
        iconClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setTextLongClickListener(TextLongClickListener listener) {
        textLongClickListener = listener;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setLongClickListener(LongClickListener listener) {
        longClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void bindVerse(VerseViewHolder holder, int pos) {
        // Ensure we have data and valid position before proceeding
        if (this.verses == null || pos >= this.verses.size()) {
            return;
        }

        VerseItem v = (VerseItem) this.verses.get(pos);
        if (v != null) {

            // Apply the typeface
            holder.applyTypeface(typeFace);
            measureDigits(holder.verseNumberView);
            // Display the verse number token
            int vNum = v.getVerseNumber();
            holder.verseNumberView.setText(String.valueOf(vNum));
            // Capture the verse text
            CharSequence verseText = v.getFormattedText();
            // Capture the verse's location.
            holder.chapterNumber = v.getChapterNumber();
            holder.bookNumber = v.getBookNumber();
            holder.verseNumber= v.getVerseNumber();
            // verseText keeps the plain text; the formatted text is what is drawn.
            holder.verseText = v.getText();
            // Capture the flags
            holder.highlight=  v.getHighlight();
            holder.emphasized = v.isEmphasized();
            // Capture the heading
            holder.heading = v.getHeading();
            // Capture the reference
            holder.reference = v.getReference();
            // Capture the extra text
            holder.headingText = v.getHeadingText();
            // Capture the subtitle
            holder.subtitle = v.getSubtitle();
            // Take the note from the matching comparison verse, if any.
            if (VerseAdapter.this.comparisonVerses != null && holder.verseNumber - 1 < VerseAdapter.this.comparisonVerses.size()) {
                VerseItem comparisonVerse = (VerseItem) VerseAdapter.this.comparisonVerses.get(holder.verseNumber  - 1);

                if (comparisonVerse != null && comparisonVerse.getVerseNumber() == holder.verseNumber) {
                    holder.noteValue = comparisonVerse.getSubtitle();
                } else {
                    holder.noteValue = null;
                }
            } else {
                holder.noteValue = null;
            }

            // The style passed with the typeface; emphasized verses get italics.
            int fontType;
            // Flagged verses are shown in italics
            if (holder.emphasized) {
                fontType = Typeface.ITALIC;
            } else {
                fontType = Typeface.NORMAL;
            }

            // Set up the text of the verse.
            if (verseText != null) {
                int indent;
                // The margin matches the width of the verse number so wrapped lines line up after
                // it; without numbers a fixed margin of basePadding + spacing is used.
                if (VerseAdapter.this.showVerseNumbers) {
                    if (vNum < 10) {
                        indent = digitWidth1;
                    } else if (vNum < 100) {
                        indent = digitWidth2;
                    } else {
                        indent = digitWidth3;
                    }
                } else {
                    indent = basePadding + spacing;
                }
                SpannableString spannable = new SpannableString(verseText);
                // The first line gets the full indent and later lines hangingIndent.
                spannable.setSpan(
                        new LeadingMarginSpan.Standard(
                                indent, hangingIndent
                        ),
                        0,
                        spannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
                    try {
                        // Clearing first keeps stale text from a recycled row visible until the
                        // layout future completes.
                        holder.verseTextView.setText("");
                        holder.verseTextView.setTypeface(typeFace, fontType);
                        // Text layout is computed on asyncExecutor and applied when the view needs
                        // it; if scheduling throws, the text is set directly instead.
                        holder.verseTextView.setTextFuture(PrecomputedTextCompat.getTextFuture(spannable, TextViewCompat.getTextMetricsParams(holder.verseTextView), asyncExecutor));
                    } catch (Exception e) {
                        holder.verseTextView.setText(spannable);
                    }
                } else {
                    holder.verseTextView.setText(spannable);
                }
            } else {
                // Without formatted text the plain text is shown with no leading margin.
                holder.verseTextView.setTypeface(typeFace, fontType);
                holder.verseTextView.setText(v.getText());
            }

            // Capture some settings we will need to make decisions about how to display items.
            int currentVerseNumber = holder.verseNumber;
            int vHighlight = holder.highlight;

            holder.iconView.setColorFilter(textColor);

            if (VerseAdapter.this.comparisonVerses != null && currentVerseNumber - 1 < VerseAdapter.this.comparisonVerses.size()) {
                // Stays empty unless a matching comparison verse with non-empty text is found;
                // failures are recorded and leave the text empty.
                String commentaryText = "";
                try {
                    VerseItem comparisonVerse = (VerseItem) VerseAdapter.this.comparisonVerses.get(currentVerseNumber  - 1);

                    if (comparisonVerse != null && comparisonVerse.getVerseNumber() == currentVerseNumber) {
                        if (comparisonVerse.getText() != null && !comparisonVerse.getText().isEmpty()) {
                            commentaryText = comparisonVerse.getText();

                            SpannableString commentarySpannable = new SpannableString(commentaryText);
                            commentarySpannable.setSpan(
                                    new LeadingMarginSpan.Standard(
                                            basePadding + spacing, hangingIndent
                                    ),
                                    0,
                                    commentarySpannable.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );

                            // The view is made visible only here, whichever way its text is set;
                            // when the entry is missing or empty it is hidden below.
                            holder.commentaryView.setVisibility(View.VISIBLE);
                            if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
                                try {
                                    holder.commentaryView.setText("");
                                    holder.commentaryView.setTextFuture(PrecomputedTextCompat.getTextFuture(commentarySpannable, TextViewCompat.getTextMetricsParams(holder.commentaryView), asyncExecutor));
                                } catch (Exception e) {
                                    holder.commentaryView.setText(commentarySpannable);
                                }
                            } else {
                                holder.commentaryView.setText(commentarySpannable);
                            }
                        } else {
                            commentaryText = "";
                        }
                    } else {
                        commentaryText = "";
                    }
                } catch (Exception error) {
                    // Errors while building the comparison text are reported but do not stop the
                    // bind.
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
                if (commentaryText.isEmpty()) holder.commentaryView.setVisibility(View.GONE);
                holder.commentary = commentaryText;
            } else {
                holder.commentaryView.setVisibility(View.GONE);
                holder.commentaryView.setText("");
                holder.commentary = "";
            }


            // Set up the subtitle display
            if (showSubtitles) {
                String subTitleText = holder.subtitle;

                if (subTitleText != null && !subTitleText.isEmpty()) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(subTitleText);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                String noteValueText = holder.noteValue;

                if (noteValueText != null && !noteValueText.isEmpty()) {
                    holder.noteView.setVisibility(View.VISIBLE);
                    holder.noteView.setText(noteValueText);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }
            } else {
                holder.subtitleView.setVisibility(View.GONE);
                holder.noteView.setVisibility(View.GONE);
            }

            // Set up the notes and cross references
            if (VerseAdapter.showNotes && VerseAdapter.this.showCrossRefs) {

                CharSequence verseNote = holder.headingText;

                // Check if extra note exists for this verse
                if (verseNote != null && verseNote.length() > 0) {
                    if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
                        try {
                            holder.extraTextView.setText("");
                            holder.extraTextView.setTextFuture(PrecomputedTextCompat.getTextFuture(verseNote, TextViewCompat.getTextMetricsParams(holder.extraTextView), asyncExecutor));
                        } catch (Exception e) {
                            holder.extraTextView.setText(verseNote);
                        }
                    } else {
                        holder.extraTextView.setText(verseNote);
                    }
                    holder.extraTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.extraTextView.setVisibility(View.GONE);
                }

                // The adapter-wide note (the book introduction) appears only in the row of chapter 1,
                // verse 1.
                if (VerseAdapter.this.noteText != null && VerseAdapter.this.noteText.length() > 0 && holder.chapterNumber == 1 && currentVerseNumber == 1) {
                    if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
                        try {
                            holder.noteTextView.setText("");
                            holder.noteTextView.setTextFuture(PrecomputedTextCompat.getTextFuture(VerseAdapter.this.noteText, TextViewCompat.getTextMetricsParams(holder.noteTextView), asyncExecutor));
                        } catch (Exception e) {
                            holder.noteTextView.setText(VerseAdapter.this.noteText);
                        }
                    } else {
                        holder.noteTextView.setText(VerseAdapter.this.noteText);
                    }
                    holder.noteTextView.setBackground(highlightBackground);

                    // In compact mode the view is not changed to visible and keeps its previous
                    // visibility.
                    if (!VerseAdapter.this.compact)
                    {
                        holder.noteTextView.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    holder.noteTextView.setVisibility(View.GONE);
                }


                // The adapter-wide extra text appears on every row whose verse value is 1, in any
                // book.
                if (VerseAdapter.this.extraText != null && VerseAdapter.this.extraText.length() > 0 && currentVerseNumber == 1) {
                    if (asyncExecutor != null && !asyncExecutor.isShutdown()) {
                        try {
                            holder.headingTextView.setText("");
                            holder.headingTextView.setTextFuture(PrecomputedTextCompat.getTextFuture(VerseAdapter.this.extraText, TextViewCompat.getTextMetricsParams(holder.headingTextView), asyncExecutor));
                        } catch (Exception e) {
                            holder.headingTextView.setText(VerseAdapter.this.extraText);
                        }
                    } else {
                        holder.headingTextView.setText(VerseAdapter.this.extraText);
                    }

                    if (!VerseAdapter.this.compact)
                    {
                        holder.headingTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.headingTextView.setVisibility(View.GONE);
                }

            } else {
                holder.extraTextView.setVisibility(View.GONE);
                holder.headingTextView.setVisibility(View.GONE);
                holder.noteTextView.setVisibility(View.GONE);
            }

            // The current verse is shown inverted in display mode 1 and in search mode,
            // unless it carries a highlight.
            if ((VerseAdapter.this.displayMode == 1 && currentVerseNumber == VerseAdapter.this.currentVerse && vHighlight == 0) || (VerseAdapter.this.mode != null && VerseAdapter.this.mode.equals("Search") && currentVerseNumber == VerseAdapter.this.currentVerse && vHighlight == 0)) {
                // Inverted colors: the text color becomes the background and the background color
                // becomes the text.
                holder.itemView.setBackgroundColor(textColor);
                holder.verseTextView.setTextColor(backgroundColor);
                holder.verseNumberView.setTextColor(accentTextColor);
                holder.iconView.setColorFilter(accentTextColor);
                holder.subtitleView.setTextColor(accentTextColor);
                holder.noteView.setTextColor(accentTextColor);
                if (VerseAdapter.this.comparisonVerses != null) {
                    holder.commentaryView.setTextColor(backgroundColor);
                }
            } else {
                // Default colors; a highlighted verse takes its palette color as background.
                holder.itemView.setBackgroundColor(backgroundColor);
                holder.verseTextView.setTextColor(primaryTextColor);
                holder.verseNumberView.setTextColor(textColor);
                holder.iconView.setColorFilter(textColor);
                holder.subtitleView.setTextColor(subtitleColor);
                holder.noteView.setTextColor(detailColor);
                if (VerseAdapter.this.comparisonVerses != null) {
                    holder.commentaryView.setTextColor(primaryTextColor);
                }

                if (vHighlight != 0) {
                    // The highlight value is used as an index into the shared palette; 0 means no
                    // highlight.
                    holder.itemView.setBackgroundColor(colorPalette.getCachedColor(context, colorPalette.keyForIndex(vHighlight)));

                    // In highlight mode 2, secondary text on a highlighted row also switches to
                    // the accent color.
                    if (highlightMode == 2) {
                        holder.subtitleView.setTextColor(accentTextColor);
                        holder.noteView.setTextColor(accentTextColor);
                        holder.iconView.setColorFilter(accentTextColor);
                        holder.verseNumberView.setTextColor(accentTextColor);
                    }
                }

            }

            // Set the heading text.
            if (showHeadings) {
                // Display the heading
                if (VerseAdapter.this.showTitles) {
                    String headerText = holder.heading;
                    if (headerText != null && !headerText.isEmpty()) {
                        holder.headingView.setVisibility(View.VISIBLE);
                        holder.headingView.setText(headerText);
                        holder.headingView.setBackground(panelBackground);
                    } else {
                        holder.headingView.setVisibility(View.GONE);
                    }
                } else {
                    holder.headingView.setVisibility(View.GONE);
                }
            } else {
                holder.headingView.setVisibility(View.GONE);
            }
            // Set the leading verse number
            if (!VerseAdapter.this.showVerseNumbers) {
                // INVISIBLE rather than GONE so the number still takes its space in the layout.
                holder.verseNumberView.setVisibility(View.INVISIBLE);
            } else {
                holder.verseNumberView.setVisibility(View.VISIBLE);
            }

            // Runs last so it overrides the visibility the comparison text was given above.
            if (!VerseAdapter.this.showFootnotes && BibleApplication.secondaryBibleReady) {
                holder.commentaryView.setVisibility(View.GONE);
            }

        }
    }

    @NonNull
    @Override
    public VerseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Create a new view for the verse list item
        View v = inflater.inflate(LayoutIds.verse_item, parent, false);
        VerseViewHolder holder = new VerseViewHolder(v);
        // Initialize digit width measurements if not done already.
        measureDigits(holder.verseNumberView);
        return holder;

    }

    public void resetHolder(VerseViewHolder holder) {
        // Kept as the base call so the default recycling behavior still runs before text is
        // cleared.
        super.onViewRecycled(holder);
        holder.verseTextView.setText(null); // Clear the text
        if (holder.commentaryView != null) {
            holder.commentaryView.setText(null);
        }
        if (holder.extraTextView != null) {
            holder.extraTextView.setText(null);
        }
        if (holder.noteTextView != null) {
            holder.noteTextView.setText(null);
        }
        if (holder.headingTextView != null) {
            holder.headingTextView.setText(null);
        }
    }

    public void setComparisonVerses(ArrayList verses) {
        // Set without notifying; rows change only on their next bind.
        comparisonVerses = verses;
    }

    /**
     * This interface describes what should happen when any item in a list is clicked
     */
    public interface ItemClickListener {
        void onItemClick(int pos, View v, VerseViewHolder holder);
    }

    /**
     * This interface describes what should happen when a user long clicks on an item in our
     * list view.
     */
    public interface ItemLongClickListener {
        boolean onItemLongClick(int pos, View v, VerseViewHolder holder);
    }

    /**
     * This interface describes what should happen when a user taps on the icon of a verse.
     */
    public interface IconClickListener {
        void onIconClick(View v, VerseViewHolder holder);
    }

    /**
     * The reference click listener interface, called when the heading of a verse is clicked.
     */
    public interface ReferenceClickListener {
        void onReferenceClick(int chapter,int book, int verse);
    }

    /**
     * This interface describes what should happen when the commentary view is clicked
     * or long clicked.
     */
    public interface ActionListener {
        void onActionSelected(int pos, View view, int chapter,int book, int verse,String text);
        boolean onActionLongClick(View view, VerseViewHolder holder);
    }

    /**
     * This interface describes what should happen when the extra text of a verse is
     * long clicked.
     */
    public interface LongClickListener {
        boolean onLongClick(View v, VerseViewHolder holder);
    }

    /**
     * This interface describes what should happen if a user long clicks on some text.
     */
    public interface TextLongClickListener {
        boolean onTextLongClick(View v, boolean note, VerseViewHolder holder);
    }


    /**
     * This is a simple view holder object that presents a single verse.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The typeface currently applied to the views of this holder.
         */
        private Typeface typeFace;

        public int verseNumber;

        public int chapterNumber;

        public int bookNumber;
        /**
         * The text view for the verse text
         */
        public AppCompatTextView verseTextView;
        /**
         * The text view for the number of the verse
         */
        public TextView verseNumberView;
        /**
         * The text view for related content
         */
        public AppCompatTextView extraTextView;
        /**
         * The text view for the region header
         */
        public TextView headingView;
        /**
         * The text view for the subtitle.
         */
        public TextView subtitleView;
        /**
         * The text view for the primary note.
         */
        public TextView noteView;
        /**
         * The view that displays the icon of a verse.
         */
        public ImageView iconView;
        /**
         * The text view for the topic heading.
         */
        public AppCompatTextView headingTextView;
        /**
         * The text view for the verse note.
         */
        public AppCompatTextView noteTextView;
        /**
         * The view that shows the text of the matching comparison verse.
         */
        public AppCompatTextView commentaryView;
        /**
         * This field will hold the text of the matching comparison verse.
         */
        public String commentary;
        /**
         * The verse note content
         */
        public String noteValue;
        /**
         * The extra text shown with the verse.
         */
        public CharSequence headingText;
        /**
         * The content of any subtitle.
         */
        public String subtitle;
        /**
         * The content of a region heading.
         */
        public String heading;
        /**
         * The content of a cross reference to related content.
         */
        public String reference;
        /**
         * This value will hold the text of the verse.
         */
        public String verseText;

        public boolean emphasized;

        public int highlight;
        /**
         * Retrieves and saves various widgets for the verse item presentation.
         *
         * @param itemView the root view of the item
         */
        public VerseViewHolder(View itemView) {
            super(itemView);

            // Retrieve saved references to the interface elements we use.
            this.verseTextView = itemView.findViewById(IdIds.verse_text);
            this.verseNumberView = itemView.findViewById(IdIds.verse_number);
            this.extraTextView = itemView.findViewById(IdIds.extra_text);
            this.headingView = itemView.findViewById(IdIds.heading);
            this.subtitleView = itemView.findViewById(IdIds.subtitle);
            this.noteView = itemView.findViewById(IdIds.note);
            this.iconView = itemView.findViewById(IdIds.icon);
            this.headingTextView = itemView.findViewById(IdIds.heading_text);
            this.noteTextView = itemView.findViewById(IdIds.note_text);
            this.commentaryView = itemView.findViewById(IdIds.commentary);

            // Open any links that we find revealed by the view holder.
            if (this.extraTextView != null) {
                this.extraTextView.setMovementMethod(ClickableLinkMovement.getInstance());
                // Links use the theme text color loaded statically in loadResources, so that must
                // have run first.
                this.extraTextView.setLinkTextColor(textColor);
            }

            if (this.headingTextView != null) {
                this.headingTextView.setMovementMethod(ClickableLinkMovement.getInstance());
                this.headingTextView.setLinkTextColor(textColor);
            }

            if (this.noteTextView != null) {
                this.noteTextView.setMovementMethod(ClickableLinkMovement.getInstance());
                this.noteTextView.setLinkTextColor(textColor);
            }

            if (this.headingView != null) {
                this.headingView.setBackgroundColor(panelColor);
            }

            if (VerseAdapter.this.activity != null) {
                // Each row is registered for the activity context menu, when an activity was
                // given.
                VerseAdapter.this.activity.registerForContextMenu(itemView);
            }

            // Listen for clicks; many areas of the item view might be touched
            // to initiate the specified action.
            itemView.setOnClickListener(v -> onItemClick(v));
            itemView.setOnLongClickListener(v -> onItemLongClick(v));

            if (this.iconView != null) {
                this.iconView.setOnClickListener(v -> onIconClick(v));
            }

            if (this.headingView != null) {
                this.headingView.setOnClickListener(v -> onReferenceClick(v));
            }

            if (this.commentaryView != null) {
                this.commentaryView.setOnClickListener(v -> onCommentaryClick(v));
                this.commentaryView.setOnLongClickListener(v -> onCommentaryLongClick(v));
            }

            if (this.extraTextView != null) {
                this.extraTextView.setOnLongClickListener(v -> onExtraLongClick(v));
            }

            if (this.noteTextView != null) {
                this.noteTextView.setOnLongClickListener(v -> onNoteLongClick(v));
            }

            if (this.headingTextView != null) {
                this.headingTextView.setOnLongClickListener(v -> onHeadingLongClick(v));
            }

            // Applies the current adapter typeface so holders start with the same fonts as bound
            // rows.
            this.applyTypeface(VerseAdapter.this.typeFace);
        }

        /**
         * Routine used when item is clicked on.
         *
         * @param view the view that was clicked
         */
        private void onItemClick(View view) {
            if (VerseAdapter.this.itemClickListener != null) {
                int position = getBindingAdapterPosition();
                // NO_POSITION occurs while the row is being removed or not yet bound; such clicks
                // are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    VerseAdapter.this.itemClickListener.onItemClick(position, view, this);
                }
            }
        }

        /**
         * Routine used when the view for the verse item is long clicked.
         *
         * @param view the clicked view
         * @return true if handled, false otherwise
         */
        private boolean onItemLongClick(View view) {
            if (VerseAdapter.this.itemLongClickListener != null) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    return VerseAdapter.this.itemLongClickListener.onItemLongClick(position, view, this);
                }
            }
            return false;
        }

        /**
         * Routine used when the user taps or clicks on the icon view.
         *
         * @param view the clicked view
         */
        private void onIconClick(View view) {
            if (VerseAdapter.this.iconClickListener != null) {
                VerseAdapter.this.iconClickListener.onIconClick(view, this);
            }
        }

        /**
         * Routine used when the user taps or clicks on the view that represents
         * the region heading.
         *
         * @param view the clicked view
         */
        private void onReferenceClick(View view) {
            if (VerseAdapter.this.referenceClickListener != null) {
                VerseAdapter.this.referenceClickListener.onReferenceClick(this.chapterNumber,this.bookNumber,this.verseNumber);
            }
        }

        /**
         * Routine used when the view that represents the comparison text is tapped on
         * or clicked.
         *
         * @param view the clicked view
         */
        private void onCommentaryClick(View view) {
            if (VerseAdapter.this.actionListener != null) {
                // Unlike the item click handlers, the position is passed on even when it is
                // NO_POSITION.
                int pos = getBindingAdapterPosition();
                VerseAdapter.this.actionListener.onActionSelected(pos, this.itemView,this.chapterNumber,this.bookNumber,this.verseNumber,this.commentary);
            }
        }

        /**
         * Routine used when the view that represents the comparison text is long clicked.
         *
         * @param v the clicked view
         * @return true if handled, false otherwise
         */
        private boolean onCommentaryLongClick(View v) {
            if (VerseAdapter.this.actionListener != null) {
                return VerseAdapter.this.actionListener.onActionLongClick(v, this);
            }
            return false;
        }

        /**
         * Routine used when the view that represents the extra text is long clicked.
         *
         * @param v the clicked view
         * @return true if handled, false otherwise
         */
        private boolean onExtraLongClick(View v) {
            if (VerseAdapter.this.longClickListener != null) {
                return VerseAdapter.this.longClickListener.onLongClick(v, this);
            }
            return false;
        }

        /**
         * Routine used when the view that represents the note is long clicked.
         *
         * @param v the clicked view
         * @return true if handled, false otherwise
         */
        private boolean onNoteLongClick(View v) {
            if (VerseAdapter.this.textLongClickListener != null) {
                return VerseAdapter.this.textLongClickListener.onTextLongClick(v, true, this);
            }
            return false;
        }

        /**
         * Routine used when the view that represents a topical heading is long clicked.
         *
         * @param v the clicked view
         * @return true if handled, false otherwise
         */
        private boolean onHeadingLongClick(View v) {
            if (VerseAdapter.this.textLongClickListener != null) {
                return VerseAdapter.this.textLongClickListener.onTextLongClick(v, false, this);
            }
            return false;
        }

        /**
         * Applies the given typeface to all text elements within this view holder, if it
         * differs from the current typeface.
         *
         * @param typeface the new typeface to apply
         */
        public void applyTypeface(Typeface typeface) {
            // A null typeface is always reapplied; otherwise the views are updated only when the
            // typeface changes.
            if (typeface == null || !typeface.equals(this.typeFace)) {
                this.typeFace = typeface;
                if (this.verseNumberView != null) {
                    this.verseNumberView.setTypeface(typeface, Typeface.BOLD);
                }
                if (this.subtitleView != null) {
                    this.subtitleView.setTypeface(typeface, Typeface.BOLD_ITALIC);
                }
                if (this.noteView != null) {
                    this.noteView.setTypeface(typeface, Typeface.BOLD_ITALIC);
                }
                if (this.extraTextView != null) {
                    this.extraTextView.setTypeface(typeface);
                }
                if (this.headingView != null) {
                    this.headingView.setTypeface(typeface);
                }
                if (this.headingTextView != null) {
                    this.headingTextView.setTypeface(typeface);
                }
                if (this.noteTextView != null) {
                    this.noteTextView.setTypeface(typeface);
                }
                if (this.commentaryView != null) {
                    this.commentaryView.setTypeface(typeface, Typeface.ITALIC);
                }
            }
        }
    }

}
