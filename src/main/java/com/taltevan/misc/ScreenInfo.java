/*
 * Caches the display's pixel size, its quarter and third widths and a picture scale once per
 * process, and offers dp, sp and px conversions and a tablet check. The getters call init with the
 * application instance, so the first read fills the cache. If the window manager or display is
 * missing, initialized stays false, the sizes stay at 1, and the next call tries again.
 */
package com.taltevan.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.taltevan.core.MainApp;

/**
 * 屏幕基础信息
 */
public class ScreenInfo {

  public static int quarterWidth = 0; // 1/4屏幕宽度
  private static int quarterHeight = 0;
  public static int thirdWidth = 0; // 1/3屏幕宽度

  private static boolean initialized = false;
  private static int screenWidth = 1; // screen width, pixels
  private static int screenHeight = 1; // screen height, pixels
  private static float picScale = 1.0f; // 图片缩放

  public static void init(Context context) {
    if (initialized) return;

    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (manager == null) {
      TaltevanLog.error("debugTest", "CCScreenInfo,init, manager null");
    } else {
      Display display = manager.getDefaultDisplay();
      if (display == null) {
        TaltevanLog.error("debugTest", "CCScreenInfo,init, display null");
      } else {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Converting the pixel size as if it were dp and dividing back gives the resources'
        // density, so picScale equals it; a density of 2.75 gives 2.75.
        picScale = Math.min(ScreenInfo.dpToPx(screenWidth, context) / (float) screenWidth,
            ScreenInfo.dpToPx(screenHeight, context) / (float) screenHeight);
        float density = dm.density;
        // 总宽度比例乘以分割的数
        thirdWidth = (int) (screenWidth * 0.33f + 0.5f);
        // A quarter of the pixel width, rounded. For example, 1080 px gives 270.
        quarterWidth = (int) (screenWidth * 0.25f + 0.5f);
        // Quartered and rounded the same way, so a 2400 px height gives 600. thirdWidth above uses
        // 0.33, so 1080 px gives 356.
        quarterHeight = (int) (screenHeight * 0.25f + 0.5f);

        initialized = true;
        TaltevanLog.error("debugTest", "CCScreenInfo, init, screen size:X " + screenWidth + ",Y " + screenHeight
            + ",picScale:" + picScale + ", density:" + density + " , " + quarterWidth + " , " + quarterHeight + " , "
            +  TaltevanLog.stackTraceText());
      }
    }
  }

  public static int getScreenWidth() {
    init(MainApp.getInstance());
    return screenWidth;
  }

  public static int getScreenHeight() {
    init(MainApp.getInstance());
    return screenHeight;
  }

  public static float getPicScale() {
    init(MainApp.getInstance());
    return picScale;
  }

  private static float dpToPx(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    return px;
  }

  public static int dpToPxInt(float dp, Context context) {
    // Adding 0.5 before truncating rounds positive values to the nearest integer; 10 dp at density
    // 2.75 is 27.5, which gives 28.
    return (int) (dpToPx(dp, context) + 0.5f);
  }

  public static int pxToDpInt(float px, Context context) {
    // Divides by the pixel size of one dp and rounds; 300 px at density 3 gives 100.
    return (int) (px / dpToPx(1, context) + 0.5f);
  }

  public static float spToPx(float sp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    return px;
  }

  public static boolean isTablet(Context context) {
    // The masked size bucket is compared as at least large, so large and extra-large screens count
    // as tablets.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

}
