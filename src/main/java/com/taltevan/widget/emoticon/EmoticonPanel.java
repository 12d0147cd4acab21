/*
 * Builds the emoticon input panel: a horizontal tab strip, a ViewPager of emoticon pages, a delete
 * icon and an image container. The constructor fixes the tab type list, falling back to a single
 * type 0, and then setupViews inflates everything. tabTypes drives both the tab icons and the
 * pager pages, so tab and page positions match. Pages call back into onSendText, onSendEmoticon
 * and onCustomSelected, which forward to the EmoticonCallback set by setListener; while that is
 * null, events are dropped. Tab taps and page swipes both go through selectTab, which keeps the
 * highlighted tab and the shown page in step.
 */
package com.taltevan.widget.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.GuideBubbleMgr;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.widget.emoticon.listener.EmoticonCallback;
import com.taltevan.widget.emoticon.listener.EmoticonItemListener;

import im.taltevan.R;

import java.util.ArrayList;

public class EmoticonPanel {

    /**
     * Reads the enclosing panel's tabTypes to choose its icon.
     */
    class TabHolder extends RecyclerView.ViewHolder {
        String[] paths = null;
        TabHolder(View itemView) {
            super(itemView);
            initPaths();
        }
        private void initPaths() {
            // The index matches the tab type: 0 face, 1 emoji, 2 custom. Each path is an asset
            // loaded through BitmapCache.
            paths = new String[]{
                    "png_face/#01.png",
                    "png_new_emoji/1f60a.png",
                    "png_new_emoji/emoji_fav.png",
            };
        }
        void bindTab(Context context, int position, int selectedPos) {
            // Selection is set on every bind, so a recycled view doesn't keep another tab's
            // highlight.
            itemView.setSelected(position == selectedPos);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String filePath = null;

            switch (tabTypes.get(position)){
                case 0:
                    filePath = paths[0];
                    break;
                case 1:
                    filePath = paths[1];
                    break;
                case 2:
                    filePath = paths[2];
                    break;
                default:
                    filePath = paths[0];
            }

            // A failed decode yields null, which clears the icon.
            Bitmap bitmap = BitmapCache.getInstance().loadBitmap(context, filePath);
            imageView.setImageBitmap(bitmap);
        }
    }

    class TabAdapter extends RecyclerView.Adapter {
        LinearLayoutManager layoutManager;
        EmoticonItemListener itemListener;
        Context context;
        /**
         * Position of the highlighted tab. It starts at 0 and changes only through setSelectedPos.
         */
        int selectedPos;

        TabAdapter(BaseActivity a, LinearLayoutManager layoutManager) {
            this.context = a;
            this.layoutManager = layoutManager;
            this.selectedPos = 0;
        }

        public TabHolder createTabHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_emoticon_main, parent, false);
            TabHolder tabHolder = new TabHolder(view);
            return tabHolder;
        }

        public void bindTabHolder(TabHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.bindTab(this.context, position, selectedPos);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Reports the position captured at bind time to the listener that
                        // setupViews installs.
                        itemListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the owning panel's tabCount, which its constructor sets to its own
            // number of tab types.
            return tabCount;
        }

        void setSelectedPos(int pos) {
            this.selectedPos = pos;

            // update the selection state of the tab views currently laid out
            int first = 0;
            // Scans from position 0. findViewByPosition returns null for positions with no
            // laid-out view; those are skipped and get their state on their next bind.
            int last = this.layoutManager.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                View view = this.layoutManager.findViewByPosition(i);
                if (view != null) {
                    view.setSelected(this.selectedPos == i);
                }
            }
        }

        void setItemListener(EmoticonItemListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindTabHolder((TabHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabHolder(parent, viewType);
        }
    }

    private int tabCount = 1;
    public BaseActivity activity;
    private View panelView;
    private ViewPager pager;
    private View imageContainer;
    private TabAdapter tabAdapter;
    private EmoticonCallback listener;
    private FragmentManager fragmentManager;
    private ArrayList<Integer> tabTypes;
    /**
     * Page the pager shows first.
     */
    private int initialTab;

    public EmoticonPanel(FragmentManager fragmentManager, BaseActivity mActivity, int initTab, ArrayList<Integer> types) {
        this.activity = mActivity;
        this.fragmentManager = fragmentManager;

        if(types == null || types.size() == 0){
            tabTypes = new ArrayList<>();
            tabTypes.add(0);
        } else {
            this.tabTypes = types;
        }

        // A request above the list size falls back to 0, e.g. initTab 5 with three types opens tab
        // 0.
        initialTab = (initTab > tabTypes.size()) ? 0 : initTab;
        tabCount = tabTypes.size();

        // setupViews reads tabTypes, tabCount and initialTab, so it runs after they are set.
        setupViews();
    }

    public View getView() {
        return panelView;
    }

    @SuppressLint("InflateParams")
    private void setupViews() {
        // Inflated without a parent; the caller places getView() into its own layout.
        panelView = LayoutInflater.from(activity).inflate(R.layout.layout_emoticon_base, null);

        View iconDelete = panelView.findViewById(R.id.icon_delete);
        imageContainer = panelView.findViewById(R.id.rl_image);
        View redDot = panelView.findViewById(R.id.iv_red_dot);
        final GuideBubbleMgr guideBubbleMgr = activity.getMainApp().getGuideBubbleMgr();
        // The red dot's visibility is computed once here, from whether the "6/" guide should still
        // show.
        redDot.setVisibility(guideBubbleMgr.shouldShowGuide(activity, "6/") ? View.VISIBLE : View.GONE);

        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // A tap on the delete icon is reported as onViewClick with the tapped view.
                    listener.onViewClick(view);
                }
            }
        });

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on the container is reported through onViewLongClick. The guide is
                    // marked shown only when a listener received the tap.
                    listener.onViewLongClick(v);
                    guideBubbleMgr.setGuideShown(activity, "6/");
                }
            }
        });

        RecyclerView tabRecycler = (RecyclerView) panelView.findViewById(R.id.recycler_emotion_base);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(layoutManager);
        // Draws dividers between tabs along the horizontal axis.
        tabRecycler.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL));
        this.tabAdapter = new TabAdapter(activity, layoutManager);
        tabRecycler.setAdapter(this.tabAdapter);
        tabAdapter.setItemListener(new EmoticonItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When the page actually changes, setCurrentItem fires the pager's
                // onPageSelected, which reports it; here only a tap on the current page is reported.
                int current = pager.getCurrentItem();
                selectTab(position);
                if (listener != null && current == position) {
                    listener.onPageSelected(position);
                }
            }
        });

        // Highlights tab 0 before any view is laid out. The loop finds no views yet, and bindTab
        // applies the state on the first bind.
        tabAdapter.setSelectedPos(0);
        // Pages are created through the FragmentManager passed in, and each receives this panel as
        // its listener.
        EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(fragmentManager, this, tabTypes);
        pager = (ViewPager) panelView.findViewById(R.id.vp_emoticon);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes, then reports the page.
                selectTab(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs last, after the adapter and the page listener are in place.
        pager.setCurrentItem(initialTab);
    }

    public void setContainerVisibility(int visibility) {
        imageContainer.setVisibility(visibility);
    }

    /**
     * Both tab taps and page changes go through here, so the highlighted tab and the current page
     * stay at the same position.
     */
    private void selectTab(int pos) {
        this.tabAdapter.setSelectedPos(pos);
        pager.setCurrentItem(pos);
    }

    /**
     * Pages call this for the long-press preview: true with a position shows it, and an empty text
     * with false hides it.
     */
    public void onSendText(String text, int startX, int startY, boolean nameEnable) {
        if (listener != null) {
            listener.onTextSend(text, startX, startY, nameEnable);
        }
    }

    /**
     * emoji is the converted text and s is the raw item or file name, as the pages pass them.
     */
    public void onSendEmoticon(View view, int position, CharSequence emoji, String s) {
        if (listener != null) {
            listener.onEmoticonSelected(view, position, emoji, s);
        }
    }

    public void onCustomSelected(ViewDataInfo emoticon) {
        if (listener != null) {
            listener.onEmoticonPicked(emoticon);
        }
    }

    public void setListener(EmoticonCallback listener) {
        this.listener = listener;
    }

    /**
     * Empties the process-wide BitmapCache, so the tabs and every page decode their assets again.
     */
    public void clearImageCache() {
        BitmapCache.getInstance().clearCache();
    }
}
