/*
 * Binds a list of verse items into rows, each showing the verse text, book label, chapter and
 * verse numbers, an optional subtitle from a parallel list, an optional note and a background
 * color taken from per-verse note state. Theme colors and flags are loaded into static fields by
 * the first adapter built and are reused by later adapters until resetSettings clears the loaded
 * flag. Each bind looks up book details in a per-adapter cache and note state in the shared
 * ResultCache, and reads from BibleRepository on a miss. Verse and subtitle text are laid out on
 * one background thread with PrecomputedTextCompat until the adapter is detached, which shuts that
 * thread down for good. Clicks go through private handlers that resolve the holder's current
 * position and then call the optional listeners or open the verse screen.
 */
package app.bible.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.ads.ReminderScheduler;

import app.background.AppUtils;
import app.background.BibleRepository;
import app.background.ResultCache;

import app.model.NoteData;
import app.model.VerseInfo;
import app.model.VerseItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses raw lists, so each data entry is cast to VerseItem in bindItem, and any other element type
 * throws ClassCastException there.
 */
public class VerseListAdapter extends RecyclerView.Adapter {

	private static boolean settingsLoaded = false;
	/**
	 * Filled by loadSettings from the first adapter's context, so later adapters reuse these
	 * values even if their own context has a different theme.
	 */
	private static int defaultBackground, textColor, highlightColor, iconTint, headerColor;
	/**
	 * Set only when the string resource equals "1"; any other value hides notes on every row.
	 */
	private static boolean showNotes;
	/**
	 * True only when prefs exist and the "modType" int is 2; a missing key counts as 1, which
	 * leaves it false.
	 */
	private static boolean altMode;
	private final Context context;
	/**
	 * The caller's list, kept as given; changes to it must be followed by notify calls. A null
	 * list gives a count of zero.
	 */
	private final ArrayList data;

	/**
	 * One worker thread for text layout; it is shut down on detach and never recreated, so later
	 * binds set text directly.
	 */
	private final ExecutorService executor;
	private final AppUtils appUtils = AppUtils.INSTANCE;
	private final BibleRepository repository = BibleRepository.INSTANCE;
	/**
	 * Read by the same position as data for each row's subtitle; rows past its end get no
	 * subtitle.
	 */
	private ArrayList extraItems;
	private Typeface typeface;
	/**
	 * Maps book id to VerseInfo for this adapter only.
	 */
	private final SparseArray styleCache = new SparseArray<>();
	/**
	 * "Search" hides the icon and note views, "Note" adds the note date label, and null turns off
	 * both along with the overlay handling.
	 */
	private String mode;
	private RelativeLayout overlayView;
	private ItemClickListener itemClickListener;
	private ItemLongClickListener longClickListener;
	private DetailClickListener detailClickListener;

	public VerseListAdapter(Context ctx, ArrayList items) {
		this.executor = Executors.newSingleThreadExecutor();
		this.context = ctx;
		this.data = items;
		// May be replaced later through setTypeface.
		this.typeface = appUtils.getTypeface(ctx);

		loadSettings();
	}

	// Colors and flags are shared by all instances and read only once until resetSettings() is called
	private void loadSettings() {
		if (!settingsLoaded) {
			iconTint = appUtils.getThemeColor(context, "oeatethWmnv");
			headerColor = appUtils.getThemeColor(context, "vascendiOcsdh");

			defaultBackground = ContextCompat.getColor(context, BoolIds.listItemBackground);
			textColor = ContextCompat.getColor(context, BoolIds.listItemText);
			highlightColor = ContextCompat.getColor(context, BoolIds.listItemHighlight);

			showNotes = context.getResources().getString(StringIds.showNotesFlag).equals("1");

			var prefs = appUtils.getPrefs(context.getApplicationContext());
			altMode = prefs != null && prefs.getInt("modType", 1) == 2;

			// Set last, so if a lookup above throws, the flag stays false and the next constructor
			// tries again.
			settingsLoaded = true;
		}
	}

	/**
	 * Only clears the flag; existing adapters keep the old values until a new adapter is
	 * constructed, and shown rows are not rebound.
	 */
	public static void resetSettings() {
		settingsLoaded = false;
	}

	/**
	 * Returns true only when a listener exists, the holder still has a position and the listener
	 * consumes the event; false lets normal long-click handling continue.
	 */
	private boolean onLongClick(VerseViewHolder holder, View v) {
		if (longClickListener == null) {
			return false;
		}
		int pos = holder.getBindingAdapterPosition();
		return pos != RecyclerView.NO_POSITION && longClickListener.onItemLongClick(pos, v, holder);
	}

	/**
	 * The position is passed on without a NO_POSITION check, so the listener can receive
	 * RecyclerView.NO_POSITION.
	 */
	private void onDetailClick(VerseViewHolder holder, int book, int chapter, int verse, View v) {
		if (detailClickListener != null) {
			int pos = holder.getBindingAdapterPosition();
			detailClickListener.onDetailClick(pos, book, chapter, verse);
		}
	}

	/**
	 * Uses the values captured at bind time; the position check only drops clicks on a row with no
	 * adapter position, and the chapter count is fetched from the repository on each click.
	 */
	private void onItemClick(VerseViewHolder holder, String bookName, int chapterNumber, int bookNumber, int verseNumber, View v) {
		int pos = holder.getBindingAdapterPosition();
		if (pos == RecyclerView.NO_POSITION) return;

		int chapterCount = repository.getChapterCount(context, bookNumber);
		appUtils.openVerseActivity(context, bookName, chapterNumber, bookNumber, verseNumber, chapterCount, 0, mode);
	}

	private void onIconClick(VerseViewHolder holder, View v) {
		int pos = holder.getBindingAdapterPosition();
		if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
			itemClickListener.onItemClick(pos, v, holder);
		}
	}

	/**
	 * Returns 0 until loadSettings has run once.
	 */
	static int getHeaderColor() {
		return headerColor;
	}

	@Override
	public int getItemCount() {
		return data != null ? data.size() : 0;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemLongClickListener(ItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from onCreateViewHolder and there is one view type, so the cast
		// holds.
		bindItem((VerseViewHolder) holder, position);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Tasks already queued still finish, but new ones are refused, and bindItem then sets text
		// directly.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleItem((VerseViewHolder) holder);
	}

	public void bindItem(VerseViewHolder holder, int position) {

		// Throws if position is outside data; a null entry returns early and leaves the recycled
		// row showing its previous content.
		var item = (VerseItem) data.get(position);
		if (item == null) return;

		// Copied onto the holder so listeners that receive it can read the item later.
		holder.colorCode = item.getLength();
		holder.verse = item.getPosition();
		holder.formattedText = item.getSummary();
		holder.plainText = item.getTitle();
		holder.book = item.getWidth();
		holder.chapter = item.getHeight();

		var book = holder.book;
		var chapter = holder.chapter;
		var verse = holder.verse;

		// Defaults used when the book lookup fails: an empty label and book number 1.
		var bookName = "";
		int bookNumber = 1;

		// noteText can be made visible again below when notes are on and the verse has one;
		// nothing in bindItem shows the icon again.
		if (mode != null && mode.equals("Search")) {
			holder.iconView.setVisibility(View.GONE);
			holder.noteText.setVisibility(View.GONE);
		}

		// styleCache is keyed by book id and lives as long as the adapter. Only non-null lookups
		// are stored, so a missing entry is looked up again on every bind.
		VerseInfo verseEntry = (VerseInfo) styleCache.get(book);
		if (verseEntry == null) {
			verseEntry = repository.getBookById(context, book);
			if (verseEntry != null) {
				styleCache.put(book, verseEntry);
			}
		}

		if (verseEntry != null) {
			bookNumber = verseEntry.getPriority();
			bookName = verseEntry.getLabel();
		}

		NoteData noteData;
		// ResultCache is shared across the app and keyed by (book, chapter, verse). Null states are not cached
		// and are queried again on the next bind.
		if (ResultCache.INSTANCE.contains(book, chapter, verse)) {
			noteData = ResultCache.INSTANCE.get(book, chapter, verse);
		} else {
			noteData = repository.getVerseState(book, chapter, verse);
			if (noteData != null) {
				ResultCache.INSTANCE.set(book, chapter, verse, noteData);
			}
		}

		// Defaults for a verse with no stored state: normal style, default background, no note.
		boolean isFavorite = false;
		int colorCode = 0;
		String note = "";
		String noteCreated = "";

		if (noteData != null) {
			isFavorite = noteData.isActive();
			colorCode = noteData.getCode();
			note = noteData.getTitle();
			// A null note becomes empty so the isEmpty check below cannot throw.
			if (note == null) note = "";
			noteCreated = noteData.getDescription();
		}

		// Cleared first so a reused row does not show the previous verse while layout is computed.
		holder.titleView.setText("");
		// Verses whose state is active are drawn in italics.
		int style = isFavorite ? Typeface.ITALIC : Typeface.NORMAL;
		holder.titleView.setTypeface(typeface, style);

		// Text layout is precomputed on the executor while it is still running
		if (!executor.isShutdown()) {
			try {
				// The metrics params are read from the view's current typeface, so setTypeface
				// above must run before this call for the precomputed layout to match.
				var future = PrecomputedTextCompat.getTextFuture(holder.formattedText, TextViewCompat.getTextMetricsParams(holder.titleView), executor);
				holder.titleView.setTextFuture(future);
			} catch (Exception e) {
				holder.titleView.setText(holder.formattedText);
			}
		} else {
			holder.titleView.setText(holder.formattedText);
		}

		holder.numberText.setText(String.valueOf(verse));
		holder.tagLabel.setText(bookName);
		// For example, chapter = 3 is shown as "3:".
		holder.numberLabel.setText(String.format("%s:", chapter));

		// A null title or a shorter list clears the subtitle text but leaves its visibility as it
		// was.
		if (extraItems != null && position < extraItems.size()) {
			if (((VerseItem) extraItems.get(position)).getTitle() != null) {
				holder.subtitleView.setVisibility(View.VISIBLE);
				var title = ((VerseItem) extraItems.get(position)).getTitle();
				if (!executor.isShutdown()) {
					try {
						holder.subtitleView.setText("");
						// The italic typeface is set before the metrics params are read so the
						// precomputed layout matches the view.
						holder.subtitleView.setTypeface(typeface, Typeface.ITALIC);
						var future = PrecomputedTextCompat.getTextFuture(title, TextViewCompat.getTextMetricsParams(holder.subtitleView), executor);
						holder.subtitleView.setTextFuture(future);
					} catch (Exception e) {
						holder.subtitleView.setText(title);
					}
				} else {
					holder.subtitleView.setText(title);
				}
			} else {
				holder.subtitleView.setText("");
			}
		} else {
			holder.subtitleView.setText("");
		}

		// A nonzero color code from the note state picks a cached color through keyForIndex; zero
		// uses the default background.
		if (colorCode != 0) {
			holder.itemView.setBackgroundColor(
				app.ads.AppUtils.INSTANCE.getCachedColor(context, app.ads.AppUtils.INSTANCE.keyForIndex(colorCode))
			);
		} else {
			holder.itemView.setBackgroundColor(defaultBackground);
		}

		// Both branches set every color because holders are reused; in alt mode, colored rows
		// switch icon tint and number and label text to highlightColor.
		if (colorCode != 0 && altMode) {
			holder.iconView.setColorFilter(highlightColor);
			holder.numberLabel.setTextColor(highlightColor);
			holder.numberText.setTextColor(highlightColor);
			holder.tagLabel.setTextColor(highlightColor);
		} else {
			holder.iconView.setColorFilter(iconTint);
			holder.numberLabel.setTextColor(textColor);
			holder.numberText.setTextColor(textColor);
			holder.tagLabel.setTextColor(textColor);
		}

		if (showNotes) {
			if (!note.isEmpty()) {
				holder.noteText.setVisibility(View.VISIBLE);
				holder.noteText.setText(note);

				// Outside Note mode, noteLabel visibility is not changed when a note is shown.
				if (mode != null && mode.equals("Note")) {
					holder.noteLabel.setVisibility(View.VISIBLE);
					// String.valueOf turns a null description into the text "null", which
					// formatDate then receives.
					String formattedDate = ReminderScheduler.INSTANCE.formatDate(String.valueOf(noteCreated));
					String dateFormat = "(" + formattedDate + ")";
					holder.noteLabel.setText(dateFormat);
				}

			} else {
				holder.noteText.setVisibility(View.GONE);
				holder.noteLabel.setVisibility(View.GONE);
			}
		} else {
			holder.noteText.setVisibility(View.GONE);
			holder.noteLabel.setVisibility(View.GONE);
		}

		// bookName and bookNumber are reassigned above, so the lambdas need these effectively
		// final copies.
		String clickBookName = bookName;
		int clickBookNumber = bookNumber;
		// Listeners are replaced on each bind so they capture this item's book, chapter and verse. The holder
		// position is read only when the click happens.
		holder.noteText.setOnClickListener(v -> onDetailClick(holder, book, chapter, verse, v));
		holder.itemView.setOnClickListener(v -> onItemClick(holder, clickBookName, chapter, clickBookNumber, verse, v));
		holder.iconView.setOnClickListener(v -> onIconClick(holder, v));

		// Any mode other than Search hides the overlay on every bind; with a null mode the overlay
		// is left alone.
		if (mode != null && !mode.equals("Search") && overlayView != null) {
			overlayView.setVisibility(View.INVISIBLE);
		}

		// Numbers and labels use bold italic and the other text views use the plain typeface;
		// views the layout lacks are skipped.
		if (holder.numberText != null) {
			holder.numberText.setTypeface(typeface, Typeface.BOLD_ITALIC);
		}

		if (holder.tagLabel != null) {
			holder.tagLabel.setTypeface(typeface, Typeface.BOLD_ITALIC);
		}

		if (holder.numberLabel != null) {
			holder.numberLabel.setTypeface(typeface, Typeface.BOLD_ITALIC);
		}

		if (holder.pageText != null) {
			holder.pageText.setTypeface(typeface, Typeface.BOLD_ITALIC);
		}

		if (holder.kindText != null) {
			holder.kindText.setTypeface(typeface);
		}

		if (holder.noteText != null) {
			holder.noteText.setTypeface(typeface);
		}

		if (holder.extraText != null) {
			holder.extraText.setTypeface(typeface);
		}

		if (holder.noteLabel != null) {
			holder.noteLabel.setTypeface(typeface);
		}
	}

	@Override
	public VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the adapter's context, so rows take the theme the adapter was created
		// with.
		var inflater = LayoutInflater.from(context);
		var view = inflater.inflate(LayoutIds.verseListItem, parent, false);
		return new VerseViewHolder(view);
	}

	public void recycleItem(VerseViewHolder holder) {
		// Called from onViewRecycled; clearing the text drops the previous verse from the pooled
		// holder.
		super.onViewRecycled(holder);
		holder.titleView.setText(null);
		if (holder.subtitleView != null) {
			holder.subtitleView.setText(null);
		}
	}

	/**
	 * bindItem reads all three values on every bind, so rows bound before this call keep the old
	 * mode until they are rebound.
	 */
	public void setSearchContext(ArrayList extra, RelativeLayout overlay, String mod) {
		extraItems = extra;
		overlayView = overlay;
		mode = mod;
	}

	/**
	 * Out-of-range positions are ignored.
	 */
	public void refreshItem(int position) {
		if (position >= 0 && position < getItemCount()) {
			notifyItemChanged(position);
		}
	}

	public void setOnDetailClickListener(DetailClickListener listener) {
		this.detailClickListener = listener;
	}

	/**
	 * Rebinds every row, because each bind reapplies the typeface and lays out the text with it.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		this.notifyDataSetChanged();
	}

	public interface ItemClickListener {
		void onItemClick(int pos, View view, VerseViewHolder holder);
	}

	public interface ItemLongClickListener {
		boolean onItemLongClick(int pos, View view, VerseViewHolder holder);
	}

	public interface DetailClickListener {
		void onDetailClick(int pos, int book, int chapter, int verse);
	}

	/**
	 * An inner class, so the long-click handler can reach the adapter's listener.
	 */
	public class VerseViewHolder extends RecyclerView.ViewHolder {
		public CharSequence formattedText;
		public ImageView iconView;
		public AppCompatTextView subtitleView;
		public AppCompatTextView titleView;
		public TextView numberLabel, tagLabel, numberText;
		public TextView kindText, noteText, pageText, extraText, noteLabel;
		public ConstraintLayout contentLayout;
		public int book, chapter, verse, colorCode;
		public String plainText;

		public VerseViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(IdIds.titleText);
			numberLabel = itemView.findViewById(IdIds.numberLabel);
			tagLabel = itemView.findViewById(IdIds.tagLabel);
			numberText = itemView.findViewById(IdIds.numberText);
			kindText = itemView.findViewById(IdIds.kindText);
			noteText = itemView.findViewById(IdIds.noteText);
			iconView = itemView.findViewById(IdIds.iconView);
			contentLayout = itemView.findViewById(IdIds.contentLayout);
			noteLabel = itemView.findViewById(IdIds.noteLabel);
			subtitleView = itemView.findViewById(IdIds.subtitleText);
			pageText = itemView.findViewById(IdIds.pageText);
			extraText = itemView.findViewById(IdIds.extraText);

			if (noteText != null) {
				// headerColor is already filled, because the adapter constructor runs loadSettings
				// before any holder is created.
				noteText.setBackgroundColor(getHeaderColor());
			}

			// Set once per holder, unlike the click listeners that bindItem replaces on every
			// bind.
			itemView.setOnLongClickListener(this::onLongClick);
		}

		private boolean onLongClick(View v) {
			return VerseListAdapter.this.onLongClick(this, v);
		}

	}
}
