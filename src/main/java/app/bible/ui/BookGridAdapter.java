package app.bible.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.background.AppUtils;
import app.base.IdIds;
import app.base.LayoutIds;
import app.model.VerseInfo;

/**
 * Book list of the home screen and of the book picker: one row per book with its name and
 * chapter count. The selected book (matched by book id) is drawn in the accent colour; a tap
 * reports the row position and the book to the listener.
 */
public class BookGridAdapter extends RecyclerView.Adapter<BookGridAdapter.BookViewHolder> {

    /**
     * Called when a book row is tapped.
     */
    public interface OnBookSelectListener {
        void onBookSelected(int position, VerseInfo book);
    }

    /**
     * Holds its own list, so later changes to the caller's list reach the rows only through
     * updateItems.
     */
    private final ArrayList<VerseInfo> books = new ArrayList<>();
    private final int accentColor;
    private OnBookSelectListener listener;
    private Typeface typeface;
    /**
     * Holds a book id, not a row position, so the selection stays on the same book after
     * updateItems reorders or replaces the rows.
     */
    private int selectedBook;

    /**
     * @param context font-scaled context used for inflating rows, the accent colour and the
     *                typeface chosen in the settings
     * @param items   the books to show
     */
    public BookGridAdapter(Context context, ArrayList<VerseInfo> items) {
        if (items != null) {
            books.addAll(items);
        }
        accentColor = AppUtils.INSTANCE.getThemeColor(context, "oeatethWmnv");
        typeface = AppUtils.INSTANCE.getTypeface(context);
    }

    public void setOnBookSelectListener(OnBookSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown books.
     */
    public void updateItems(ArrayList<VerseInfo> items) {
        books.clear();
        if (items != null) {
            books.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the book with this id as selected; 0 selects none.
     */
    public void setSelectedBook(int bookId) {
        // The same id again needs no redraw.
        if (selectedBook == bookId) {
            return;
        }
        int old = selectedBook;
        selectedBook = bookId;
        // Only rows with the old or the new id are redrawn; if an id appears on several rows, each
        // of them is redrawn.
        for (int i = 0; i < books.size(); i++) {
            int id = books.get(i).getBookId();
            if (id == old || id == bookId) {
                notifyItemChanged(i);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.bookItem, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        VerseInfo book = books.get(position);
        boolean selected = book.getBookId() == selectedBook;
        holder.itemView.setSelected(selected);
        if (holder.name != null) {
            holder.name.setText(book.getName());
            // Bold marks the selected row; the style is set on every bind because holders are
            // recycled between selected and unselected rows.
            holder.name.setTypeface(typeface, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                holder.name.setTextColor(accentColor);
            } else if (holder.nameColors != null) {
                holder.name.setTextColor(holder.nameColors);
            }
        }
        if (holder.chapters != null) {
            holder.chapters.setText(String.valueOf(book.getChapterCount()));
            holder.chapters.setTypeface(typeface);
        }
    }

    /**
     * Holds the name and chapter-count views of one row and reports taps.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView chapters;
        final ColorStateList nameColors;

        BookViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdIds.bookName);
            chapters = itemView.findViewById(IdIds.bookChapters);
            // Read from the freshly inflated view, before any bind recolours it.
            nameColors = (name != null) ? name.getTextColors() : null;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps during a layout change (NO_POSITION) or after the list shrank are ignored.
            if (listener != null && position != RecyclerView.NO_POSITION && position < books.size()) {
                listener.onBookSelected(position, books.get(position));
            }
        }
    }
}
