package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.activity.realtimevoice.RTVSingleActivity;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.objmgr.DataHelper;
import com.zallarix.audio.manager.j;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;
import stubserver.OtherDevice;

/** Voice calls and conferences (Q100-Q126, A113-A115, A21), with Bob, Carol and Dave as raw clients. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceCallTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice places a conference with Bob from the meeting records; Bob joins. */
    private OtherDevice conferenceWithBob() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.clickText("Apps");
        host.awaitTexts("Meeting records");
        host.clickRow("Meeting records");
        host.await(ConfRecordActivity.class);
        host.click(R.id.btn_conf_create);
        host.await(SelectMemberActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.clickText("OK(1)");
        host.await(RTVConferenceCallingActivity.class);
        host.await("Bob invited", () -> bob.got(2129, 2) != 0);
        bob.send(2129, 4, bob.got(2129, 2));
        return bob;
    }

    /** Q102, A115: Bob joins Alice's conference: her engine carries the call, the screen talks and its timer runs. */
    @Test
    public void q102_conferenceStartsEngine() throws Exception {
        conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.await("timer", () -> host.texts().contains("00:00") || host.texts().contains("00:01"));
        assertEquals(0, j.b().a(0, "{}", 5));
    }

    /** Alice calls Bob from their chat's tool panel (Voice call, Voice call); Bob answers. */
    private OtherDevice callBob() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.tool);
        host.clickRow("Voice call");
        host.clickDialog("Voice call");
        host.await(RTVSingleActivity.class);
        host.awaitTexts("Bob");
        host.await("Bob rung", () -> bob.got(2129, 2) != 0);
        bob.send(2119, 1, bob.got(2129, 2), 1, 0);
        return bob;
    }

    /** Q100, Q125: Bob answers Alice's call: it connects (the engine starts, the timer runs). */
    @Test
    public void q100_oneToOneConnects() throws Exception {
        callBob();
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.awaitTexts("Bob", "00:00:00");
        assertEquals(0, j.b().a(0, "{}", 5));
    }

    /** Q100 incoming, Q121: Bob calls Alice: her call screen opens on his name and rings; she answers and joins. */
    @Test
    public void q121_incomingCallOpensScreen() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        bob.send(2119, 2, 10001, 2, 3);
        host.await(RTVConferenceCallingActivity.class);
        host.awaitTexts("Bob");
        assertEquals("Bob", DataHelper.getNotification(20, null).extras.getString(Notification.EXTRA_TITLE));
        host.click(R.id.acceptButton);
        host.await("Alice joined", () -> bob.got(2129, 7) != 0);
        assertEquals(0, j.b().a(0, "{}", 5));
    }
}
