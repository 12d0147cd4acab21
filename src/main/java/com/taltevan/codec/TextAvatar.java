package com.taltevan.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.taltevan.core.MainApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import im.taltevan.R;

/**
 * Text avatars for groups and channels: a name's first characters in white on one of eight
 * palette colours, saved as a PNG head image. Widths count a CJK or other wide character as 2
 * units and any other character as 1.
 */
public class TextAvatar {
    private static final int SIZE = 200;
    private static final int MAX_UNITS = 4;
    private static final int[][] PALETTE = {
            {0x4A, 0x90, 0xE2}, {0x50, 0xB8, 0x8A}, {0xF5, 0xA6, 0x23}, {0xE8, 0x5D, 0x5D},
            {0x9B, 0x6B, 0xD6}, {0x3F, 0xB5, 0xC9}, {0xE0, 0x78, 0xB4}, {0x7A, 0x86, 0x99}};
    private static final int[] BACKGROUNDS = {
            R.drawable.text_avatar_bg_1, R.drawable.text_avatar_bg_2, R.drawable.text_avatar_bg_3,
            R.drawable.text_avatar_bg_4, R.drawable.text_avatar_bg_5, R.drawable.text_avatar_bg_6,
            R.drawable.text_avatar_bg_7, R.drawable.text_avatar_bg_8};

    private static int currentColor = 0;

    /** The text without emoji and other characters outside the basic plane. */
    public static String removeEmoji(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.charCount(cp) == 1 && Character.getType(cp) != Character.OTHER_SYMBOL
                    && Character.getType(cp) != Character.SURROGATE) {
                out.appendCodePoint(cp);
            }
        }
        return out.toString();
    }

    public static int getTextWidth(String text) {
        int units = 0;
        for (int i = 0; i < text.length(); i++) {
            units += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return units;
    }

    /** The leading characters that fit in four units. */
    public static String truncateText(String text) {
        String clean = removeEmoji(text).replace(" ", "");
        StringBuilder out = new StringBuilder();
        int units = 0;
        for (int i = 0; i < clean.length(); i++) {
            int w = clean.charAt(i) < 0x80 ? 1 : 2;
            if (units + w > MAX_UNITS) {
                break;
            }
            units += w;
            out.append(clean.charAt(i));
        }
        return out.toString();
    }

    /** Text wider than four units goes on two lines. */
    public static String wrapText(String text) {
        if (getTextWidth(text) <= MAX_UNITS) {
            return text;
        }
        int units = 0;
        int split = 0;
        while (split < text.length() && units + (text.charAt(split) < 0x80 ? 1 : 2) <= MAX_UNITS) {
            units += text.charAt(split) < 0x80 ? 1 : 2;
            split++;
        }
        return text.substring(0, split) + "\n" + text.substring(split);
    }

    /** Text size (sp) for a preview holding length characters lineUnits wide. */
    public static float computeTextSize(Context context, int length, int lineUnits) {
        int units = Math.max(2, Math.min(lineUnits, MAX_UNITS));
        return 48f * 2 / units;
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int[] getPaletteColorRgb(int index) {
        return PALETTE[index].clone();
    }

    /** The colour the last generated avatar used. */
    public static int[] getCurrentColorRgb() {
        return getPaletteColorRgb(currentColor);
    }

    /** The background of the palette colour nearest to rgb; its index goes to prefer[0]. */
    public static int matchPaletteColor(int[] rgb, int[] prefer) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < PALETTE.length; i++) {
            int d = 0;
            for (int c = 0; c < 3; c++) {
                int diff = PALETTE[i][c] - rgb[c];
                d += diff * diff;
            }
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        prefer[0] = best;
        return BACKGROUNDS[best];
    }

    /** A new head image path in the user's head directory (the cache before login). */
    public static String buildHeadName(Context context) {
        MainApp app = MainApp.getInstance();
        String dir = app.getFileUtils().getDirectory("U_HEAD");
        if (dir == null) {
            dir = app.getFileUtils().getDirectory("CACHE");
        }
        return dir + "h_" + System.currentTimeMillis() + ".png";
    }

    /** Draws text on a random palette colour and saves it to path. */
    public static boolean generateRandomAvatar(Context context, String path, String text) throws IOException {
        currentColor = new Random().nextInt(PALETTE.length);
        int[] rgb = PALETTE[currentColor];
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = truncateText(text);
        paint.setTextSize(SIZE * 2f / Math.max(3, getTextWidth(label) + 1));
        float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(label, SIZE / 2f, y, paint);
        return save(bitmap, path);
    }

    /** Saves what the view shows as a PNG. */
    public static boolean saveViewAsPng(String path, View view) throws IOException {
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return save(bitmap, path);
    }

    private static boolean save(Bitmap bitmap, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
