/*
 * Drives the app inside Robolectric through AppHost to set the chat font to Large, then checks the
 * size of a message Alice sends in a private chat. setUp creates a new host and gives account
 * 8000002 a device key on the stub server before the test logs in. The test goes through the
 * settings screens, backs out to the main screen, and opens the private chat from the first menu
 * item. It ends by comparing the sent message's text size against a pixel floor worked out from
 * sp.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.util.TypedValue;

import com.taltevan.activity.CommonSettingActivity;
import com.taltevan.activity.FontSettingActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.SettingActivity;
import com.taltevan.host.AppHost;
import com.taltevan.misc.RsaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The chat font size (A136), as the private chat shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FontSettingTest {
    /**
     * A new AppHost is made in setUp and stopped in tearDown for each test, so no screen or server
     * state carries over from one test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Registers a device named bob-phone for account 8000002 on the stub server. Its key is a
        // newly generated RSA public key, encoded as Base64 on a single line, so the key is
        // different on every run.
        host.server.addDeviceKey("8000002", "bob-phone", Base64.encodeToString(
                RsaUtil.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** After Alice picks Large, her next private message is drawn large. */
    @Test
    public void a136_largeFontInChat() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.await(SettingActivity.class);
        host.click(R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvFont);
        host.await(FontSettingActivity.class);
        host.click(R.id.rb_font_big);
        host.back();
        // CommonSettingActivity is awaited after the first back, which closes the font screen. The
        // next two backs then leave the settings screens before the main menu item is used.
        host.await(CommonSettingActivity.class);
        host.back();
        host.back();
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        // Waits until Bob's row is on screen before clicking it, so clickRow does not search a
        // list that is still loading.
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
        host.type(R.id.edit_msg, "Big words");
        host.click(R.id.msg_send);
        // Waits until the sent text is on screen, because the view looked up next must exist
        // before its size can be read.
        host.awaitTexts("Big words");
        // large is 20 sp (own rows may be drawn 2 smaller); standard is 16 sp
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, host.app.getResources().getDisplayMetrics());
        // The xhdpi config sets density to 2, so 18 sp is 36 px. A standard row at 16 sp (32 px)
        // or 14 sp (28 px) fails the check. A large row at 20 sp (40 px) or 18 sp (36 px) passes.
        assertTrue(host.textView("Big words").getTextSize() >= px);
    }
}
