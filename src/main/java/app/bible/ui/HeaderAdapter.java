package app.bible.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler adapter whose sole job is holding the screen header.
 */

public class HeaderAdapter extends RecyclerView.Adapter {

    private final View headerView;
    /**
     * Starts visible, so the adapter reports one item from the beginning.
     */
    private boolean visible = true;

    public HeaderAdapter(View headerView) {
        this.headerView = headerView;
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        // No-op: there is nothing to bind for the header.
    }

    @NonNull
    @Override
    public HeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Make the header view take the full width inside the RecyclerView.
        headerView.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(headerView);
    }

    /**
     * Show or hide the header, notifying the insertion or removal of its item.
     */
    public void setVisible(boolean show) {
        // Notifies only on an actual change, keeping the item count and the notifications
        // consistent.
        if (visible != show) {
            visible = show;
            if (show) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return visible ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
