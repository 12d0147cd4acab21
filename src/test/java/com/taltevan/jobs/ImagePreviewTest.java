/*
 * Checks the full-screen web image preview by putting two solid-colour PNGs on the test file
 * server, opening the preview at the second one and reading the page counter. The static helpers
 * are shared: png builds the pictures the server hands out, also for the head tests, and shows
 * scans the pager's pages for one of a given colour. A tap on the visible page must bring back the
 * main screen.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.WebImagePreviewActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import im.taltevan.R;

/** Full-screen image previews: web images (Q81). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImagePreviewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Makes a 40 by 30 bitmap of one colour and encodes it as lossless PNG, so a decoded pixel
     * equals the colour exactly.
     */
    static byte[] png(int color) {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Whether a page of the pager shows an image of this colour. */
    static boolean shows(ViewPager pager, int color) {
        // Only the pages the pager currently holds as children are checked; pixel (1,1) is
        // compared exactly, which holds for the PNGs from png.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (page.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void q81_swipeWebImages() {
        BaseActivity main = host.logIn("8000001", "alice123");
        String[] urls = {host.server.putFile("red.png", png(Color.RED)), host.server.putFile("blue.png", png(Color.BLUE))};
        // Opening at index 1 starts on the blue image, so the counter reads 2/2.
        ActivitySwitcher.openWebImagePreview(main, 1, urls);
        host.await(WebImagePreviewActivity.class);
        host.awaitTexts("2/2");
        ViewPager pager = (ViewPager) host.view(R.id.pager);
        host.await("both images", () -> shows(pager, Color.BLUE) && shows(pager, Color.RED));
        pager.setCurrentItem(0, false);
        host.awaitTexts("1/2");
        // a tap on the image shown closes the preview
        android.view.View shown = null;
        // The visible page is the child whose left edge equals the pager's scroll offset; if none
        // matches, shown stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : shown;
        }
        host.tap(shown);
        // Gives the close time to run before waiting for the main screen.
        host.runFor(600);
        host.await(MainActivity.class);
    }
}
