package com.lidroid.xutils.bitmap.core;

/**
 * Stand-in for xUtils 2's bitmap size (xUtils 2 is not served; see com.lidroid.xutils.BitmapUtils).
 */
public class BitmapSize {

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
