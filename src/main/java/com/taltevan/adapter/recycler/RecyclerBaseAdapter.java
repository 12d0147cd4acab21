/*
 * A generic RecyclerView adapter. Subclasses supply a layout id, initViews to find a row's child
 * views and onBindItem to fill them. Each bind runs these in that order, then attaches a click
 * handler that passes the item to an optional listener. setItems copies the given list into the
 * adapter's own list and triggers a full redraw.
 */
package com.taltevan.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * May be null until setItems is called. The constructor keeps the caller's list reference,
     * while setItems copies.
     */
    private List<T> items;
    private OnItemClickListener<T> itemClickListener;
    protected Context context;

    public RecyclerBaseAdapter(Context context) {
        this(context, null);
    }

    public RecyclerBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Leaves an empty list, not null.
     */
    public void clearItems() {
        setItems(null);
    }

    public void setItems(List<T> items) {
        // The copy is made before clearing, so passing the adapter's own list does not empty it
        // before addAll.
        List<T> newItems = items == null ? null : new ArrayList<>(items);
        // An existing list is cleared and refilled in place, so a list given to the constructor is
        // changed too.
        if (this.items != null)
            this.items.clear();
        else
            this.items = new ArrayList<>();
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Only delegates to super, which ends up in the two-argument version.
        super.onBindViewHolder(holder, position, payloads);
    }



    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Runs on every bind, before onBindItem, so subclasses can keep the found views in fields.
        initViews(holder.itemView);
        // The item and the click position come from holder.getAdapterPosition(). onBindItem still receives the raw
        // position argument.
        final int adapterPosition = holder.getAdapterPosition();
        onBindItem(holder.itemView, position, items.get(adapterPosition));
        // The listener captures the position taken at bind time and does not read it again when
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, adapterPosition, items.get(adapterPosition));
            }
        });

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void onBindItem(View view, int position, T item);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

}
