/*
 * Shows the face images from the "png_face" asset folder as a grid page. loadItems lists and sorts
 * the file names, and loadImage draws each one through the shared BitmapCache. A tap turns the
 * file name into a face message and hands it to the EmoticonPanel listener. A long press sets the
 * chat bars' animating flags and asks the panel to show a preview above the pressed cell; the base
 * class clears both when the finger lifts.
 */
package com.taltevan.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.taltevan.core.MainApp;
import com.taltevan.misc.EmoticonUtils;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.UrlConfig;
import com.taltevan.view.ChatFullWindowEditView;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.bar.SafeChatFootBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaoZiEmoticonFragment extends BaseEmoticonFragment<String> {


    @Override
    protected List<String> loadItems() {
        ArrayList<String> faceList;
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // AssetManager.list returns bare file names. On IOException or a detached fragment
                // the method falls through to an empty list, so the grid shows nothing instead of
                // failing.
                faceList = EmoticonUtils.toList(activity.getAssets().list("png_face"));
                EmoticonUtils.sortFaces(faceList);
                return faceList;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        faceList = new ArrayList<>();
        return faceList;
    }

    @Override
    protected void onItemClick(View view, int position, String item) {
        EmoticonPanel listener = this.listener;
        if (listener != null) {
            String msg = item;
            // Keeps only the part after the last slash, e.g. "png_face/#01.png" becomes "#01.png".
            // A name with no slash is kept whole.
            int i = msg.lastIndexOf("/");
            if (i != -1) {
                msg = msg.substring(i + 1);
            }
            // Only names that EmoticonUtils recognises get the "image-emotion-" prefix; other
            // names go on unchanged.
            if (EmoticonUtils.isFaceExist(msg)) {
                msg = "image-emotion-" + msg;
            }

            MainApp.getInstance().getObjectManager2().getFaceRecord().update();

            // The listener receives both the decoder's text and msg itself.
            String txt = MainApp.getInstance().getEmojiTextDecoder().convertFace(msg);
            listener.onSendEmoticon(view, position, txt, msg);
        }
    }

    @Override
    protected boolean onItemLongClick(ItemHolder holder, String item) {
        EmoticonPanel listener;
        FragmentActivity activity;
        activity = getActivity();
        if (this.listener == null || activity == null) {
            return false;
        }
        // These three static flags stay set until the base class's touch listener sees ACTION_UP
        // or ACTION_CANCEL and clears them.
        ChatFootBar.setGifAnimating(true);
        SafeChatFootBar.setGifRunning(true);
        ChatFullWindowEditView.setAnimating(true);
        int[] location = new int[2];
        holder.itemView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // show the preview three item heights above the pressed face
        y -= holder.itemView.getHeight() * 3;
        // Moves the preview 12dp back down. E.g. a 100px cell at y=500 on a 3px-per-dp screen
        // gives 500 - 300 + 36 = 236.
        y += ScreenInfo.dpToPxInt(12.0F, activity);
        listener = this.listener;
        // The true flag asks for the preview, and the base class later sends an empty text with
        // false. Returning true consumes the long press, so no click follows it.
        listener.onSendText(item, x, y, true);
        return true;
    }

    @Override
    protected void loadImage(String str, int position, ImageView imageView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String filePath = UrlConfig.getPngFacePath(str);
            // A missing or undecodable file leaves the ImageView unchanged.
            Bitmap bitmap = BitmapCache.getInstance().loadBitmap(activity, filePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

        }
    }
}
