/*
 * Shows the user's custom emoticons in a four-column grid. The items come from the emoticon
 * manager's list plus a placeholder entry that opens the custom-emoticon screen. Images load
 * through the app's ImageEngine, whose callbacks add and remove each item's URL in failedUrls. A
 * tap on an item whose URL is still in failedUrls rebinds that cell to load it again before
 * reporting the selection. A "notify_key_refresh" listener, registered in onActivityCreated,
 * clears failedUrls and reloads the items through the adapter.
 */
package com.taltevan.widget.emoticon;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.viewData.ViewDataInfo;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

import java.util.List;

public class CustomEmotionFragment extends BaseEmoticonFragment<ViewDataInfo> {

    /**
     * Maps an item's summary URL to its grid position. An entry exists between onLoadStart and
     * onLoadEnd for that URL, and refreshItems empties the map.
     */
    private IndexedMap<String, Integer> failedUrls = new IndexedMap<>();

    public CustomEmotionFragment() {
        // Set in the constructor because the base class reads spanCount when it builds the grid.
        this.spanCount = 4;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_custom_emoticon;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Any onChanged event triggers a full reload; onItemChanged events are ignored.
            activity.getMainApp().getEmoticonManager().addListener("notify_key_refresh", new DeviceListListener() {
                @Override
                public void onChanged(boolean b) {
                    AppLog.debug("CustomEmotionFragment NOTIFY_KEY_REFRESH ");
                    CustomEmotionFragment.this.refreshItems();
                }

                @Override
                public void onItemChanged(int what, int arg, String msg) {
                }
            });
        }
    }

    private void refreshItems() {
        if (failedUrls != null) {
            failedUrls.clear();
        }
        // refresh(true) calls loadItems again, which adds the placeholder only when its key is
        // missing.
        getAdapter().refresh(true);
    }

    @Override
    protected List<ViewDataInfo> loadItems() {
        IndexedMap<String, ViewDataInfo> items = MainApp.getInstance().getEmoticonManager().getEmoticons();
        // append the "add" placeholder entry once
        if (!items.keys().contains("ADD_FAKE_FILE_NMAME")) {
            BaseActivity activity = (BaseActivity) getActivity();
            // With no activity the placeholder is skipped, and the grid shows only the real
            // emoticons.
            if (activity != null) {
                ViewDataInfo view = activity.getMainApp().getEmoticonManager().createPlaceholder();
                items.putLast("ADD_FAKE_FILE_NMAME", view);
            }
        }
        return items.values();
    }

    @Override
    protected void onItemClick(View view, final int position, ViewDataInfo item) {
        BaseActivity activity = (BaseActivity) getActivity();
        // An item whose name equals the placeholder key opens the custom-emoticon screen instead
        // of being sent.
        if ("ADD_FAKE_FILE_NMAME".equals(item.getName())) {
            if (activity != null) {
                ActivitySwitcher.openCustomEmoticon(activity);
            }
        } else {
            if (activity != null) {
                // A stats event is reported for every tap on a real emoticon while an activity
                // exists.
                StatsReporter.report(10445, 0);
                // the image failed to load earlier; rebind the item to retry
                if (failedUrls != null && failedUrls.containsKey(item.getSummary())) {
                    AppLog.error("CustomEmoticonFragment itemClick retry , url = " + item.getSummary());
                    // notifyItemChanged rebinds the cell, which calls loadImage and starts a new
                    // load. The selection below is reported either way.
                    getAdapter().notifyItemChanged(position);
                }

                EmoticonPanel listener = this.listener;
                if (listener != null) {
                    listener.onCustomSelected(item);
                }
            }
        }
    }

    @Override
    protected boolean onItemLongClick(ItemHolder holder, ViewDataInfo item) {
        // Returning false leaves the long press unhandled, so custom emoticons get no preview.
        return false;
    }

    @Override
    protected void loadImage(final ViewDataInfo item, final int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if ("ADD_FAKE_FILE_NMAME".equals(item.getName())) {
                // The placeholder shows a fixed drawable instead of loading a URL.
                MainApp.getInstance().getImageEngine().displayResource((BaseActivity) activity, imageView, R.drawable.friend_remark_pic_add);
            } else {
                BaseActivity activity1 = (BaseActivity) getActivity();
                final String url = item.getSummary();
                // The item's summary is parsed as the image URI. onLoadStart records the URL with
                // its position and onLoadEnd removes it, so the URL stays in failedUrls until
                // onLoadEnd follows.
                MainApp.getInstance().getImageEngine().displayUri(activity1, imageView, Uri.parse(url),
                        new ImageEngine.Listener() {
                            @Override
                            public void onLoadStart() {
                                AppLog.error("CustomEmoticonFragment getFaceBitmap load Failed , url = " + url);
                                if (failedUrls != null) {
                                    failedUrls.put(url, position);
                                }
                            }

                            @Override
                            public void onLoadEnd() {
                                if (failedUrls != null) {
                                    failedUrls.remove(url);
                                }
                                AppLog.verbose("CustomEmoticonFragment getFaceBitmap load success , url = " + url);
                            }
                        }
                );
            }
        }
    }

}
