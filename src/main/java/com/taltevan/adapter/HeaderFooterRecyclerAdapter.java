/*
 * Base RecyclerView adapter that lays out an optional header row, then the subclass's content
 * rows, then an optional footer row. getItemViewType marks header rows as type 0, the footer as
 * type 2 and content rows with the subclass's types. onCreateViewHolder picks the holder by that
 * type, and onBindViewHolder binds only content rows, turning adapter positions into content
 * positions by subtracting the header count. For example, with one header, three content rows and
 * a footer, the count is 5: position 0 is the header, positions 1 to 3 are content 0 to 2, and
 * position 4 is the footer.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.taltevan.R;

import java.util.ArrayList;

public abstract class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter {
    private ItemActionListener itemActionListener;
    private ArrayList<View> headers = new ArrayList<View>();
    private View footer = null;

    /**
     * Clearing first replaces any existing header, so there is at most one, and onCreateViewHolder
     * uses the first entry.
     */
    public void addHeader(View v) {
        headers.clear();
        headers.add(v);
    }

    public void clearHeaders() {
        headers.clear();
    }

    public boolean hasHeaders() {
        return headers.size() > 0;
    }

    /** Shows v as the last row, or removes the footer row with null. */
    protected void setFooter(View v) {
        footer = v;
    }

    private boolean hasFooter(){
        return footer != null;
    }

    private boolean isFooterPosition(int position) {
        // This depends on getItemCount, so the footer is the row after the last content row.
        return hasFooter() && position == getItemCount() - 1;
    }

    protected int getHeaderCount() {
        return headers.size();
    }

    protected abstract View createItemView(ViewGroup parent, int viewType);
    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    protected abstract int getContentCount();
    protected abstract void bindContentView(RecyclerView.ViewHolder holder, int position);
    protected abstract long getContentItemId(int position);

    public void setItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are not bound here; their views are shown exactly as the caller
        // supplied them.
        if(!isFooterPosition(position)){
            int contentPosition = position - getHeaderCount();
            if (contentPosition < 0) {
                // header
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemActionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The position is recomputed at click time and shifted by the header
                            // count, so the listener receives the content index, not the adapter
                            // index.
                            itemActionListener.onItemClick(holder.itemView, holder.getAdapterPosition() - getHeaderCount());
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (itemActionListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            itemActionListener.onItemLongClick(holder.itemView, holder.getAdapterPosition() - getHeaderCount());
                        }
                        return true;
                    }
                });

                bindContentView(holder, contentPosition);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Header rows use their position as id and the footer has none. Content rows map to the
        // content position, and the header count is added on top. For example, with one header,
        // position 1 yields getContentItemId(0) + 1.
        if (position < getHeaderCount()) {
            return position;
        }
        if (isFooterPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return getContentItemId(position - getHeaderCount()) + headers.size();
    }

    @Override
    public int getItemCount() {
        return getContentCount() + headers.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createItemView runs for every view type. For header and footer types its result only
        // gets the background and is then set aside in favour of the stored views, and a null
        // result yields no holder for any type.
        View view = createItemView(parent, viewType);

        if (view != null) {
            view.setBackgroundResource(R.drawable.cc_layout_bg_white);

            // Type 0 maps to the first header view and type 2 to the current footer view.
            if (viewType == 0) {
                // header
                return new HeaderViewHolder(headers.get(0));
            }else if(viewType == 2){
                return new FooterViewHolder(footer);
            } else {
                return createViewHolder(view, viewType);
            }
        }

        return null;
    }

    /**
     * Receives the content position. Overrides that return several content types must avoid 0 and
     * 2, or those rows get the header or footer view instead.
     */
    protected int getContentViewType(int position) {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Final, so subclasses vary content rows only through getContentViewType, which receives
        // the position minus the header count.
        return position < getHeaderCount() ? 0 :
                (isFooterPosition(position) ? 2 : getContentViewType(position - getHeaderCount()));
    }

    public interface ItemActionListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Plain holders that wrap the caller-supplied header and footer views.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
