package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in for xUtils 2's bitmap source (see com.lidroid.xutils.BitmapUtils).
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE,
    DISK_CACHE,
    URI
}
