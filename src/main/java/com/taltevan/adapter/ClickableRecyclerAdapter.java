/*
 * Base RecyclerView adapter that gives the rows it creates a white background and forwards taps
 * and long presses on rows to one ItemClickListener. Subclasses supply the row view and its holder
 * through createItemView and createViewHolder. onCreateViewHolder wraps these, and
 * onBindViewHolder attaches the click handlers.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevan.misc.TaltevanLog;

import im.taltevan.R;

public abstract class ClickableRecyclerAdapter extends RecyclerView.Adapter {

    private ItemClickListener itemListener;

    protected abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share view type 0 unless a subclass overrides this.
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Handlers are attached only if a listener was set before binding; rows bound earlier get
        // no handler until they are bound again.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so inserts
                    // or removals since binding still report the row's current index. A row with
                    // NO_POSITION has no current adapter position, and its click is dropped.
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        itemListener.onItemClick(holder.itemView, clickedPosition);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        itemListener.onItemLongClick(holder.itemView, clickedPosition);
                    }
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        // A null view is logged, and null is returned instead of a holder.
        if (view != null) {
            view.setBackgroundResource(R.drawable.cc_layout_bg_white);
            return createViewHolder(view, viewType);
        }

        TaltevanLog.error("debugTest", "CCRecyclerAdapter(onCreateViewHolder) : view null");
        return null;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
