/*
 * Checks two rows of the Me tab; setUp logs Alice in and waits until the tab shows her name and ID
 * before each test. One test follows the share row to the More popup entry and expects the last
 * intent sent outside the app to be a chooser. The other opens the help row and compares the
 * web_url extra with help.html under the login server URL.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's Me tab: the own header and the rows under it (the invitation code row: MyInfoTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTabTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.awaitTexts("Alice", "8000001");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void g73_recommendShares() {
        host.clickText("Recommend to friend");
        host.clickPopup("More");
        assertEquals(Intent.ACTION_CHOOSER, host.outside.get(host.outside.size() - 1).getAction());
    }

    @Test
    public void g74_helpCenterPage() {
        host.clickText("Help center");
        WebBroswerActivity web = host.await(WebBroswerActivity.class);
        assertEquals(host.server.getLoginServerUrl() + "help.html", web.getIntent().getStringExtra("web_url"));
    }
}
