/*
 * Shows the emoji from EmoticonUtils.getEmojiList as a grid page, each drawn from its
 * "png_new_emoji" asset through BitmapCache. A tap records the emoji as recent, converts it with
 * the emoji text decoder and passes both forms to the panel. A long press does nothing.
 */
package com.taltevan.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.taltevan.chatMsg.SpanData.RecentEmojiStore;
import com.taltevan.core.MainApp;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.UrlConfig;

import java.util.List;

public class EmojiEmoticonFragment extends BaseEmoticonFragment<String> {

    @Override
    protected List<String> loadItems() {
        return EmoticonUtils.getEmojiList();
    }

    @Override
    protected void onItemClick(View view, int position, String item) {
        EmoticonPanel listener = this.listener;
        if (listener != null) {
            RecentEmojiStore recentEmojiStore = new RecentEmojiStore();
            // The emoji is recorded as recent before the send callback runs, on a store created
            // for each tap.
            recentEmojiStore.addRecent(item);

            String emoji = MainApp.getInstance().getEmojiTextDecoder().convertEmoji(item);
            // The listener gets the decoder's text and the raw item.
            listener.onSendEmoticon(view, position, emoji, item);
        }
    }

    @Override
    protected boolean onItemLongClick(ItemHolder holder, String item) {
        // Returning false leaves the long press unhandled, so no preview appears.
        return false;
    }

    @Override
    protected void loadImage(String str, int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String filePath = UrlConfig.getNewEmojiPath(str);
            Bitmap bitmap = BitmapCache.getInstance().loadBitmap(activity, filePath);
            // An undecodable asset leaves the ImageView unchanged.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

    }
}
