package com.lidroid.xutils.bitmap;

/**
 * Stand-in for xUtils 2's bitmap display config under its own name; the code names the same
 * config c_2 too, which holds it all.
 */
public class BitmapDisplayConfig extends c_2 {
}
