/*
 * Maps emoji strings to their file names in the "png_new_emoji" asset folder. The constructor
 * builds the map once by turning each file name's hex code points back into characters.
 * getEmojiDrawable looks up the file, loads it through BitmapCache and wraps it in an
 * EmojiDrawable. getFileName and findFileName return the same lookup.
 */
package com.taltevan.widget.emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taltevan.chatMsg.span.EmojiDrawable;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.UrlConfig;

import java.io.IOException;

public class EmojiAssetIndex {

    private IndexedMap<String, String> index;

    public EmojiAssetIndex(AssetManager mgr) {
        buildIndex(mgr);
    }

    private void buildIndex(AssetManager mgr) {
        try {
            String[] allfiles = mgr.list("png_new_emoji");
            // Created only after list succeeds, so an IOException leaves index null.
            index = new IndexedMap<>();
            for (String filename : allfiles) {
                String emoji = toEmojiString(filename);
                // Names that yield no characters are left out of the index.
                if (!TextUtils.isEmpty(emoji)) {
                    index.put(emoji, filename);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // file names are hyphen-separated hex code points, e.g. "1f60a.png"
    private String toEmojiString(String fileName) {

        // Drops the last four characters, the length of ".png", so "1f60a.png" gives "1f60a".
        String iconString = fileName.substring(0, fileName.length() - ".png".length());
        String[] hexChars = iconString.split("-");

        StringBuilder emoji = new StringBuilder();
        for (String hex : hexChars) {
            try {
                int codePoint = Integer.valueOf(hex, 16);
                String oneChar = new String(Character.toChars(codePoint));
                emoji.append(oneChar);
            } catch (Exception e) {
                AppLog.error("getEmojiString error fileName=" + iconString);
                break;
            }
        }

        return emoji.toString();
    }

    public String findFileName(String emojiString) {
        return index.get(emojiString);
    }

    public Object getEmojiDrawable(String emojiString, Context context) {

        // An unknown emoji gives a null file name, which is passed to getNewEmojiPath unchanged.
        String filePath = UrlConfig.getNewEmojiPath(findFileName(emojiString));
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(context, filePath);
        Object emojiDrawable = null;

        if (bitmap == null) {
            // Null when the asset can't be decoded, so callers must handle a missing drawable.
            return null;

        } else {
            emojiDrawable = new EmojiDrawable(context, bitmap, 0);
            return emojiDrawable;
        }
    }

    public String getFileName(String emojiString) {
        return findFileName(emojiString);
    }

}
