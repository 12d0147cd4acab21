/*
 * A generic grid page for the emoticon panel. Subclasses supply the item list, image loading and
 * the click and long-click handling, and this class builds a RecyclerView grid with spanCount
 * columns that routes every cell to those hooks. onCreateView inflates the page and calls
 * setupRecycler, which loads the items once. The inner adapter reads the shared items list for its
 * count and bindings, and refresh can reload that list. listener is the EmoticonPanel that
 * subclasses report selections to.
 */
package com.taltevan.widget.emoticon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.view.ChatFullWindowEditView;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.bar.SafeChatFootBar;

import im.taltevan.R;

import java.util.List;

public abstract class BaseEmoticonFragment<T> extends Fragment {
    /**
     * Read only when setupRecycler builds the GridLayoutManager, so a subclass must change it
     * before onCreateView, e.g. in its constructor.
     */
    protected int spanCount = 6;

    /**
     * Null until setListener is called. Subclasses and the touch listener check it and do nothing
     * while it is unset.
     */
    protected EmoticonPanel listener;

    private RecyclerView recyclerView;
    private List<T> items;
    private EmoticonAdapter adapter;

    public void setListener(EmoticonPanel listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied, and the
        // inflater argument goes unused.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_emoticon, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerEmoticon);

        setupRecycler();


        return view;
    }

    private void setupRecycler(){
        // items must be loaded before the adapter is attached, because getItemCount reads
        // items.size().
        items = this.loadItems();
        adapter = new EmoticonAdapter(this.getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), this.spanCount));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null until onCreateView has run.
     */
    public EmoticonAdapter getAdapter() {
        return adapter;
    }

    protected int getItemLayout() {
        return R.layout.item_emoticon;
    }

    /**
     * Called by each setupRecycler and each refresh(true). The returned list is used directly as
     * the grid's data.
     */
    protected abstract List<T> loadItems();
    protected abstract void onItemClick(View view, int position, T item);
    protected abstract void loadImage(T item, int position, ImageView imageView);
    protected abstract boolean onItemLongClick(ItemHolder holder, T item);

    class EmoticonAdapter extends RecyclerView.Adapter {
        Activity activity;
        EmoticonAdapter(Activity activity) {
            this.activity = activity;
        }
        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(getItemLayout(), parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        /**
         * Every bind attaches fresh listeners, replacing those left by the item this recycled view
         * showed before.
         */
        public void bindHolder(final ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.face);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseEmoticonFragment.this.onItemClick(v, position, items.get(position));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return BaseEmoticonFragment.this.onItemLongClick(holder, items.get(position));
                }
            });
            // Returns false so the touch still reaches click and long-click handling; it only
            // watches for the finger lifting.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // finger lifted: hide the long-press preview
                            if (listener != null) {
                                ChatFootBar.setGifAnimating(false);
                                SafeChatFootBar.setGifRunning(false);
                                ChatFullWindowEditView.setAnimating(false);
                                // An empty text with false tells the panel to hide the preview. It
                                // runs on every lift or cancel, even after a plain tap.
                                listener.onSendText("", 0, 0, false);
                            }
                            break;
                    }
                    return false;
                }
            });
            // The scale type is set before loadImage, so every subclass's image is centred inside
            // the cell.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            BaseEmoticonFragment.this.loadImage(BaseEmoticonFragment.this.items.get(position), position, imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindHolder((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * With false this only redraws every cell from the current items; with true it reloads
         * them through loadItems first.
         */
        public void refresh(boolean updateData) {
            if (updateData) {
                items = BaseEmoticonFragment.this.loadItems();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A plain holder; cells look up their image view by id on each bind.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

}
