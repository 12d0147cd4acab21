package com.taltevan.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.StickerViewData;

import im.taltevan.R;

/**
 * How the app shows pictures: remote ones by address (loaded and cached by an implementation,
 * see DefaultImageEngine), heads of contacts, groups and channels with their default pictures,
 * and rounded placeholders. Object types are those of HashKeys (0 person, 1 group, 4 web app,
 * 8 channel, 99 self).
 */
public abstract class ImageEngine {

    /** Told when a picture starts and ends loading. */
    public interface Listener {
        void onLoadStart();

        void onLoadEnd();
    }

    protected final Context context;

    protected ImageEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Shows the picture at uri, the placeholder (may be null) until it is there or when it fails. */
    public abstract void displayUri(Context ctx, ImageView view, Uri uri, Drawable placeholder);

    public abstract void displayUri(Context ctx, ImageView view, Uri uri, Listener listener);

    public abstract void clearMemory();

    public abstract void clearDisk();

    public void displayDrawable(Context ctx, ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public void displayResource(Context ctx, ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /** Shows the drawable rounded (radius -1: a circle). */
    public void setImage(Context ctx, Drawable drawable, ImageView view, int radius) {
        displayDrawable(ctx, view, toRounded(ctx, drawable, radius));
    }

    public RoundedBitmapDrawable toRounded(Context ctx, Drawable drawable) {
        return toRounded(ctx, drawable, -1);
    }

    /** The drawable as a rounded bitmap; radius -1 makes a circle. */
    public RoundedBitmapDrawable toRounded(Context ctx, Drawable drawable, int radius) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicWidth());
            int h = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (drawable != null) {
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
        }
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
        if (radius < 0) {
            rounded.setCircular(true);
        } else {
            rounded.setCornerRadius(radius);
        }
        return rounded;
    }

    /** A drawable resource by name, e.g. "head_channel"; null when there is none. */
    public Drawable loadHeadDrawable(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /** The default head of an object type. */
    protected Drawable defaultHead(int type) {
        int res = type == 1 ? R.drawable.head_norgroup : type == 8 ? R.drawable.head_channel
                : type == 4 ? R.drawable.head_webapp : R.drawable.head_user;
        return context.getResources().getDrawable(res);
    }

    /**
     * A fixed picture for objects that have no head of their own: departments (100) and
     * enterprise categories (105); null for the others.
     */
    public Drawable getSpecialDrawable(int type, int height, boolean flagged, int sizeType) {
        return type == 100 || type == 105 ? context.getResources().getDrawable(R.drawable.ic_default_enterprise) : null;
    }

    /** The head of a special account of the type; null when it has none of its own. */
    public Drawable resolveHeadDrawable(String title, int type, String info, int sizeType) {
        return type == 1 || type == 8 ? defaultHead(type) : getSpecialDrawable(type, 0, false, sizeType);
    }

    /** A person's (or one's own) head: their picture, the default head until it loads. */
    public void displayHead(Context ctx, ImageView view, BaseViewData data) {
        String url = data.getBigHeadUrl();
        if (url == null || url.isEmpty()) {
            displayDrawable(ctx, view, toRounded(ctx, defaultHead(data.getWidth())));
        } else {
            displayUri(ctx, view, Uri.parse(url), toRounded(ctx, defaultHead(data.getWidth())));
        }
    }

    /** Any other object's picture, by its head address and type. */
    public void displayViewDataImage(Context ctx, BaseViewData data, ImageView view) {
        displayHead(ctx, view, data);
    }

    public void displayWebApp(StickerViewData data, Context ctx, ImageView view) {
        displayHead(ctx, view, data);
    }

    public void displayWebAppDefault(Context ctx, ImageView view) {
        displayDrawable(ctx, view, defaultHead(4));
    }

    /** The picture of a web app action kind; null when there is none. */
    public Drawable getActionDrawable(Context ctx, int kind) {
        return loadHeadDrawable("web_app_action_" + kind);
    }
}
