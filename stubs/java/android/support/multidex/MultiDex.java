package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's multidex 1.0.3 (com.android.support:multidex), which is
 * served but can't run here: on the JVM that hosts Robolectric there are no secondary dex files
 * to load, and the real install() parses java.vm.version, finds no ART version in it and fails
 * trying to extract dex files from an APK that doesn't exist. Under ART (API 21 and up) the real
 * install() does nothing either, so this one does nothing.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
        // Every class is already on the class path; there is nothing to add.
    }
}
