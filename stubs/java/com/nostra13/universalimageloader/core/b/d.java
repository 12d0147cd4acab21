package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for a displayer that the code names in Universal Image Loader's obfuscated display
 * package. The loader itself is the served 1.9.5, which has no displayer with an (int, int)
 * constructor and a static list of the images shown, so this one is written from its callers:
 * d(cornerRadius, fadeInMillis) rounds the corners when the radius is above 0 (with the loader's
 * RoundedBitmapDisplayer) and fades an image in only the first time it is shown. b holds the
 * images shown so far; clearing it (as the chat's image list does on reset) fades them in again.
 */
public class d implements BitmapDisplayer {

    public static final List<String> b = Collections.synchronizedList(new LinkedList<String>());

    private final int cornerRadius;
    private final int fadeInMillis;

    public d(int cornerRadius, int fadeInMillis) {
        this.cornerRadius = cornerRadius;
        this.fadeInMillis = fadeInMillis;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (cornerRadius > 0) {
            new RoundedBitmapDisplayer(cornerRadius).display(bitmap, imageAware, loadedFrom);
        } else {
            imageAware.setImageBitmap(bitmap);
        }
        String key = ImageLoader.getInstance().getLoadingUriForView(imageAware);
        if (key == null || b.contains(key)) {
            return;
        }
        b.add(key);
        if (fadeInMillis > 0 && imageAware.getWrappedView() != null) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), fadeInMillis);
        }
    }
}
