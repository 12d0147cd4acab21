package com.taltevan.jobs;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AtActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ConfRecordActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.activity.realtimevoice.RTVFeedbackActivity;
import com.taltevan.activity.realtimevoice.RTVSingleActivity;
import com.taltevan.activity.realtimevoice.VideoCallActivity;
import com.taltevan.core.CoService;
import com.taltevan.core.FloatButtonService;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.realTimeVoice.RealTimeAudioEngine;
import com.taltevan.realTimeVoice.RealTimeVoiceMgr;
import com.taltevan.viewData.RTVRecordItemData;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.manager.j;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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

    /** Alice places a conference with Bob from the meeting records; Bob joins once she is in the room (its member list reaches him). */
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
        host.speak();
        host.clickText("OK(1)");
        host.await(RTVConferenceCallingActivity.class);
        host.await("Bob invited", () -> bob.got(2129, 2) != 0);
        host.await("Alice in the room", () -> bob.got(2129, 7) != 0);
        bob.send(2129, 4, bob.got(2129, 2));
        return bob;
    }

    /** Q102, A115: Bob joins Alice's conference: his head in its grid, her engine carries the call, the screen talks and its timer runs, its notification a voice conference's. */
    @Test
    public void q102_conferenceStartsEngine() throws Exception {
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(android.graphics.Color.RED)));
        conferenceWithBob();
        host.await("Bob's head", () -> HeadPhotoTest.headShows(host, "Bob", android.graphics.Color.RED));
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.await("timer", () -> host.texts().contains("00:00") || host.texts().contains("00:01"));
        assertEquals("Voice conference", DataHelper.getNotification(20, null).extras.getString(Notification.EXTRA_TITLE));
        recordCall(host);
    }

    /** Taps Record, opening the function panel (More) first when it is closed (a tap on Record, or mute, may close it). */
    private static void pressRecord(AppHost host) {
        host.runFor(200);
        if (!host.view(R.id.recordButton).isShown()) {
            host.click(R.id.functionButton);
        }
        host.click(R.id.recordButton);
    }

    /** Records the call (More, Record, Record): the engine, if it carries the call, keeps the file listed in the local records. */
    static void recordCall(AppHost host) {
        pressRecord(host);
        pressRecord(host);
        host.await("record kept", () -> CoService.getInstance().getDataManager().getCallRecordTable().getRecords(10001).size() == 1);
    }

    /** Alice calls Bob from their chat's tool panel (Voice call, Voice call). */
    private static void callFromChat(AppHost host) throws Exception {
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.tool);
        host.clickRow("Voice call");
        host.speak();
        host.clickDialog("Voice call");
    }

    /** Alice calls Bob from their chat; Bob answers. */
    static OtherDevice callBob(AppHost host) throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        callFromChat(host);
        host.await(RTVSingleActivity.class);
        host.awaitTexts("Bob");
        host.await("Bob rung", () -> bob.got(2119, 2) != 0);
        bob.send(2119, 1, bob.got(2119, 2), 1, 0);
        return bob;
    }

    /** Q100, Q124, Q125: Bob answers Alice's call: it connects (the engine starts), the timer counts the seconds, the call's notification under Bob's name. */
    @Test
    public void q100_oneToOneConnects() throws Exception {
        callBob(host);
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.awaitTexts("Bob", "00:00:00");
        host.awaitTexts("00:02");
        assertEquals("Bob", DataHelper.getNotification(20, null).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Q100: Alice calls Bob while he is offline: the call ends, its ring stops (the phone is back in its normal mode), she is in their chat. */
    @Test
    public void q100_offlinePeerEndsCall() throws Exception {
        host.logIn("8000001", "alice123");
        callFromChat(host);
        host.await("call ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        Activity chat = host.await(ChatActivity.class);
        host.runFor(500);
        assertSame(chat, host.current());
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    /** Alice logs in and user calls her from their PC: her one-to-one call screen opens, ringing. */
    private OtherDevice callsAlice(String user, String name) throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice caller = new OtherDevice(host.server, user, user + "-pc", name + "'s PC");
        host.speak();
        caller.send(2119, 2, 10001, 2, 3);
        host.await(RTVSingleActivity.class);
        return caller;
    }

    /**
     * Q100 incoming, Q121, A113: Bob calls Alice: her one-to-one call screen opens on his name and rings, with the answering
     * buttons; she answers, the call connects and the call's buttons show; leaving its screen by the back key shows the
     * floating button, whose tap brings it back; his hang-up ends it and its notification, which the timer's ticks don't
     * bring back, with no word of another device; her meeting records list his call.
     */
    @Test
    public void q121_a113_incomingCallAnsweredAndHungUp() throws Exception {
        OtherDevice bob = callsAlice("bob", "Bob");
        host.awaitTexts("Bob", "Decline", "Accept");
        assertEquals("Bob", DataHelper.getNotification(20, null).extras.getString(Notification.EXTRA_TITLE));
        host.clickText("Accept");
        host.await("Bob hears the answer", () -> bob.got(2119, 1, 1) != 0);
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.awaitTexts("Speaker", "Mute", "Hang up", "More");
        host.awaitTexts("00:01");
        ShadowWindowManagerImpl windows = floatWindows();
        host.back();
        floatReturnsTo(windows, RTVSingleActivity.class);
        bob.send(2119, 1, bob.got(2119, 1, 1), 3, 0);
        host.await(MainActivity.class);
        host.runFor(1500);
        assertNull(DataHelper.getNotification(20, null));
        assertFalse(ShadowToast.showedToast("The call was handled on another device"));
        host.clickText("Apps");
        host.clickRow("Meeting records");
        host.await(ConfRecordActivity.class);
        host.awaitTexts("Bob");
    }

    /**
     * Q100, Q102: calls ended at once leave no notification: Bob leaves his conference as soon as Alice is in it; Dave
     * hangs up as Alice answers, and her voice engine's success comes late, after the call's end; Bob's next call then
     * rings and connects as any call does.
     */
    @Test
    public void q100_q102_shortCallsLeaveNoNotification() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.speak();
        bob.startConference(10001);
        host.await(RTVConferenceCallingActivity.class);
        host.clickText("Accept");
        host.await("Alice in the room", () -> bob.got(2129, 7) != 0);
        bob.send(2129, 5, bob.got(2129, 7));
        host.await("conference ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        host.runFor(1500);
        assertNull(DataHelper.getNotification(20, null));
        OtherDevice dave = new OtherDevice(host.server, "dave", "dave-pc", "Dave's PC");
        host.speak();
        dave.send(2119, 2, 10001, 2, 3);
        host.await(RTVSingleActivity.class);
        host.clickText("Accept");
        host.await("Dave hears the answer", () -> dave.got(2119, 1, 1) != 0);
        dave.send(2119, 1, dave.got(2119, 1, 1), 3, 0);
        host.await("call ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        j.b sdk = CoService.getInstance().getVoiceRecorder();
        sdk.a(0, VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS.value());
        // the engine's thread posts its success to the main thread, which takes it, then the timer it starts ticks
        host.runFor(200);
        host.runFor(1500);
        assertNull(DataHelper.getNotification(20, null));
        // Bob's next call rings plainly, with no time running, connects on Accept and counts its time from then
        host.speak();
        bob.send(2119, 2, 10001, 2, 3);
        host.await(RTVSingleActivity.class);
        host.awaitTexts("Bob", "Decline", "Accept");
        host.runFor(1500);
        assertEquals("Incoming call", DataHelper.getNotification(20, null).extras.getString(Notification.EXTRA_TEXT));
        host.clickText("Accept");
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.awaitTexts("00:00:00");
    }

    /** Q121: Alice's PC answers Carol's call, declines Bob's, leaves Bob's conference: her phone stops ringing each time, and says so. */
    @Test
    public void q121_handledOnOtherDevice() throws Exception {
        OtherDevice pc = new OtherDevice(host.server, "alice", "alice-pc", "Alice's PC");
        callsAlice("carol", "Carol");
        host.await("her PC rung", () -> pc.got(2119, 2) != 0);
        int carolsCall = pc.got(2119, 2);
        pc.send(2119, 1, carolsCall, 1, 0);
        host.await("answered elsewhere", () -> "The call was handled on another device".equals(host.toast()));
        host.await(MainActivity.class);
        ShadowToast.reset();
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        bob.send(2119, 2, 10001, 2, 3);
        host.await(RTVSingleActivity.class);
        host.await("her PC rung again", () -> pc.got(2119, 2) != carolsCall);
        pc.send(2119, 1, pc.got(2119, 2), 2, 0);
        host.await("declined elsewhere", () -> "The call was handled on another device".equals(host.toast()));
        host.await(MainActivity.class);
        bob.startConference(10001);
        host.await(RTVConferenceCallingActivity.class);
        host.await("her PC invited", () -> pc.got(2129, 2) != 0);
        pc.send(2129, 5, pc.got(2129, 2));
        host.await(MainActivity.class);
        assertEquals(-1, CoService.getInstance().getRealTimeVoiceManager().getCallState());
    }

    /** Q121: Carol calls Alice, who declines: Carol hears it, and Alice is not told the call was handled on another device. */
    @Test
    public void q121_declineIncomingCall() throws Exception {
        OtherDevice carol = callsAlice("carol", "Carol");
        host.clickText("Decline");
        host.await("Carol hears the decline", () -> carol.got(2119, 1, 2) != 0);
        host.await(MainActivity.class);
        host.runFor(500);
        assertFalse(ShadowToast.showedToast("The call was handled on another device"));
    }

    /**
     * Q101, Q122: in Alice's call with Bob, mute and speaker reach the engine, the recording is kept
     * where the toast says (Settings' local records), and hang-up reaches Bob and leaves Alice in their chat.
     */
    @Test
    public void q101_oneToOneButtons() throws Exception {
        OtherDevice bob = callBob(host);
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        RealTimeAudioEngine engine = CoService.getInstance().getVoiceRecorder();
        host.click(R.id.muteButton);
        host.await("muted", engine::isMuted);
        host.click(R.id.micButton);
        host.await("speaker on", engine::isSpeakerOn);
        pressRecord(host);
        assertEquals("Local records are kept under Settings", host.toast());
        pressRecord(host);
        host.await("record kept", () -> CoService.getInstance().getDataManager().getCallRecordTable().getRecords(10001).size() == 1);
        RTVRecordItemData record = CoService.getInstance().getDataManager().getCallRecordTable().getRecords(10001).get(0);
        assertTrue(new File(record.getLocalPath()).exists());
        host.click(R.id.finishButton);
        host.await("Bob hears the hang-up", () -> bob.got(2119, 1, 3) != 0);
        Activity chat = host.await(ChatActivity.class);
        host.runFor(2000);
        assertSame(chat, host.current());
    }

    /** The grid cell of the conference member shown with this name. */
    private View memberCell(String name) {
        View v = host.textView(name);
        while (!(v.getParent() instanceof GridView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Q102: Bob mutes himself in Alice's conference: his cell shows the muted cover, not an invited member's waiting dots. */
    @Test
    public void q102_mutedMemberCovered() throws Exception {
        OtherDevice bob = conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.awaitTexts("Alice", "Bob");
        bob.send(2129, 12, bob.got(2129, 2), 0);
        host.await("Bob's cell covered", () -> memberCell("Bob").findViewById(R.id.iv_rtv_item_cover).isShown());
        assertFalse(memberCell("Bob").findViewById(R.id.lvLoading).isShown());
    }

    /** Q124: in Alice's conference the voice engine hears Bob speak: his cell shows the speaking mark until he stops. */
    @Test
    public void q124_speakerMarked() throws Exception {
        conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.awaitTexts("Alice", "Bob");
        assertFalse(memberCell("Bob").findViewById(R.id.iv_speaking_state).isShown());
        // the voice SDK reports the room's volumes to the app's engine (a first reading, then a change)
        j.b sdk = CoService.getInstance().getVoiceRecorder();
        sdk.a(0, new int[] {10002}, new float[] {0f}, 1);
        sdk.a(0, new int[] {10002}, new float[] {60f}, 1);
        host.await("Bob speaks", () -> memberCell("Bob").findViewById(R.id.iv_speaking_state).isShown());
        sdk.a(0, new int[] {10002}, new float[] {0f}, 1);
        host.await("Bob silent", () -> !memberCell("Bob").findViewById(R.id.iv_speaking_state).isShown());
    }

    /** Q103: in the conference, Mute reaches the engine, and Alice's own cell still shows once. */
    @Test
    public void q103_conferenceMute() throws Exception {
        conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.awaitTexts("Alice", "Bob");
        host.click(R.id.muteButton);
        host.await("muted", CoService.getInstance().getVoiceRecorder()::isMuted);
        host.runFor(500);
        assertEquals(1, Collections.frequency(host.texts(), "Alice"));
    }

    /** Q63: in the conference, the Add cell invites Dave, who shows in the grid; Bob leaves, and his cell goes. */
    @Test
    public void q63_conferenceAddsDave() throws Exception {
        OtherDevice bob = conferenceWithBob();
        OtherDevice dave = new OtherDevice(host.server, "dave", "dave-pc", "Dave's PC");
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.clickInRow(" added ", R.id.head);
        host.await(SelectMemberActivity.class);
        host.clickRow("Colleagues");
        host.awaitTexts("Dave");
        host.clickRow("Dave");
        host.clickText("OK(1)");
        host.await(RTVConferenceCallingActivity.class);
        host.await("Dave invited", () -> dave.got(2129, 2) != 0);
        host.awaitTexts("Alice", "Bob", "Dave");
        bob.send(2129, 5, bob.got(2129, 2));
        host.await("Bob's cell gone", () -> !host.texts().contains("Bob"));
        host.awaitTexts("Alice", "Dave");
    }

    /** Q102: Bob starts a conference with Alice; she accepts: the call talks, her own cell shows once beside Bob's; the floating button returns to it. */
    @Test
    public void q102_acceptBobsConference() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.speak();
        bob.startConference(10001);
        host.await(RTVConferenceCallingActivity.class);
        host.clickText("Accept");
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.awaitTexts("Alice", "Bob");
        host.runFor(500);
        assertEquals(1, Collections.frequency(host.texts(), "Alice"));
        ShadowWindowManagerImpl windows = floatWindows();
        host.back();
        floatReturnsTo(windows, RTVConferenceCallingActivity.class);
    }

    /** Q102: Bob's conference rings Alice: the invitation shows his head, and only his name, also as she comes back to it. */
    @Test
    public void q102_inviterShown() throws Exception {
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(android.graphics.Color.RED)));
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.speak();
        bob.startConference(10001);
        host.await(RTVConferenceCallingActivity.class);
        host.await("Bob's head", () -> HeadPhotoTest.shows((ImageView) host.view(R.id.iv_head), android.graphics.Color.RED));
        Set<String> names = new HashSet<>();
        ((TextView) host.view(R.id.tv_name)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { names.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        host.leaveAndReturn();
        assertEquals(Collections.singleton("Bob"), names);
    }

    /** A113, A114: after Alice's conference with Bob ends, its record is listed; a tap shows its start, length and members. */
    @Test
    public void a113_a114_finishedConferenceRecorded() throws Exception {
        conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        host.runFor(2000);
        host.click(R.id.finishButton);
        host.await(RTVFeedbackActivity.class);
        host.back();
        host.await(ConfRecordActivity.class);
        host.awaitTexts("Me");
        host.clickText("Me");
        host.await("detail", () -> host.dialogTexts().toString().contains("会议总时长"));
        assertEquals(2, MainApp.getInstance().getConfListManager().getConfDetails().size());
    }

    /** Q123: a phone call during Alice's call with Bob pauses it and resumes it after; Bob hears both, the call goes on. */
    @Test
    public void q123_phoneCallPausesCall() throws Exception {
        OtherDevice bob = callsAlice("bob", "Bob");
        host.click(R.id.acceptButton);
        host.await("talking", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000009");
        host.await("Bob hears the pause", () -> bob.got(2119, 1, 4) != 0);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000009");
        host.await("Bob hears the resume", () -> bob.got(2119, 1, 0) != 0);
        host.runFor(200);
        assertEquals(0, bob.got(2129, 6));
        assertEquals(2, CoService.getInstance().getRealTimeVoiceManager().getCallState());
    }

    /** The floating button's service, bound when the app binds it (drawing over other apps allowed): its windows. */
    private ShadowWindowManagerImpl floatWindows() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatButtonService floating = Robolectric.buildService(FloatButtonService.class).create().get();
        ComponentName name = new ComponentName(host.app, FloatButtonService.class);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, floating.onBind(null));
        return (ShadowWindowManagerImpl) Shadow.extract(floating.getSystemService(Context.WINDOW_SERVICE));
    }

    /** The floating button shows the call's time; its tap brings this call screen back. */
    private void floatReturnsTo(ShadowWindowManagerImpl windows, Class<? extends Activity> screen) throws Exception {
        host.await("float shows the call's time", () -> windows.getViews().stream().anyMatch(v -> v instanceof TextView && v.getWidth() > 0));
        host.tap(windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get());
        host.await(screen);
    }

    /** Q126: Alice leaves the conference screen, the floating call window shows; its tap brings the call screen back. */
    @Test
    public void q126_floatReturnsToCall() throws Exception {
        conferenceWithBob();
        host.await("talking", () -> MainApp.getInstance().getRtvStateMgr().getRtvState() == 2);
        ShadowWindowManagerImpl windows = floatWindows();
        host.back();
        host.await(ConfRecordActivity.class);
        floatReturnsTo(windows, RTVConferenceCallingActivity.class);
    }

    /**
     * Q100, Q102: Bob hangs up while Alice's call screen is closed, by its back arrow (she called him from their chat;
     * the floating button shows the time), then in his call by the back key: each time nothing of the call stays (its
     * notification and the float's service go), Meeting records' create opens the member picker, and Carol is rung.
     */
    @Test
    public void q100_q102_callEndsWhileScreenClosed() throws Exception {
        OtherDevice bob = callBob(host);
        OtherDevice carol = new OtherDevice(host.server, "carol", "carol-pc", "Carol's PC");
        ShadowWindowManagerImpl windows = floatWindows();
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.click(R.id.backIv);
        host.await(ChatActivity.class);
        host.await("float shows the call's time", () -> windows.getViews().stream().anyMatch(v -> v instanceof TextView && v.getWidth() > 0));
        bob.send(2119, 1, bob.got(2119, 2), 3, 0);
        host.back();
        callGoneAndCarolRung(carol);
        host.speak();
        bob.send(2119, 2, 10001, 2, 3);
        host.await(RTVSingleActivity.class);
        host.clickText("Accept");
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.back();
        bob.send(2119, 1, bob.got(2119, 1, 1), 3, 0);
        callGoneAndCarolRung(carol);
    }

    /** The call is gone from the main screen; the conference's member picker opens; Carol's profile calls her, then Alice hangs up. */
    private void callGoneAndCarolRung(OtherDevice carol) throws Exception {
        host.await(MainActivity.class);
        host.await("call ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        host.runFor(2000);
        assertNull(DataHelper.getNotification(20, null));
        // the float's service unbound: the system then destroys it, and its button with it
        assertTrue(shadowOf(host.app).getBoundServiceConnections().stream().noneMatch(c -> c.getClass().getName().startsWith(RealTimeVoiceMgr.class.getName())));
        host.clickText("Apps");
        host.clickRow("Meeting records");
        host.await(ConfRecordActivity.class);
        host.click(R.id.btn_conf_create);
        host.await(SelectMemberActivity.class);
        host.back();
        host.back();
        host.clickText("Contacts");
        ((android.widget.ExpandableListView) host.view(R.id.friend_pull_rec)).expandGroup(0);
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.await(FriendDetailActivity.class);
        int before = carol.got(2119, 2);
        host.speak();
        host.clickText("Call");
        host.clickDialog("Voice call");
        host.await(RTVSingleActivity.class);
        host.await("Carol rung", () -> carol.got(2119, 2) != before);
        host.click(R.id.finishButton);
        host.await(FriendDetailActivity.class);
        // the call's end reopens the screen beneath it, which this host opens anew rather than reordering it to the front
        while (!(host.current() instanceof MainActivity)) {
            host.back();
        }
    }

    /** Q125: in Alice's call with Bob on the speaker, a headset plugged in takes the call's audio. */
    @Test
    public void q125_headsetTakesAudio() throws Exception {
        callBob(host);
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.click(R.id.micButton);
        RealTimeAudioEngine engine = CoService.getInstance().getVoiceRecorder();
        host.await("speaker on", engine::isSpeakerOn);
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        host.await("speaker off", () -> !engine.isSpeakerOn());
    }

    /** A139: Alice video-calls Bob from his profile: the call rings him, his answer connects hers (its time runs), her hang-up reaches him. */
    @Test
    public void a139_videoCallConnects() throws Exception {
        FriendDetailTest.openFriend(host, "Bob");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.clickText("Call");
        host.clickDialog("Video call");
        host.await(VideoCallActivity.class);
        host.awaitTexts("Bob", "Connecting…", "Hang up");
        host.await("Bob rung", () -> bob.got(2150, 1) != 0);
        bob.send(2150, 2, bob.got(2150, 1));
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        host.awaitTexts("Bob", "00:01", "Hang up");
        host.clickText("Hang up");
        host.await("Bob hears the hang-up", () -> bob.got(2150, 5) == bob.got(2150, 1));
        host.await(FriendDetailActivity.class);
    }

    /** G59: Alice video-calls Bob, who is offline, from her recent chats: the call ends, she is back on them. */
    @Test
    public void g59_videoCallOfflinePeer() throws Exception {
        Activity main = host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.longClickText("Bob");
        host.clickDialog("Video call");
        host.await("call ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        host.await(MainActivity.class);
        host.runFor(500);
        assertSame(main, host.current());
    }

    /** Q121, A139, by video: Bob video-calls Alice: her video page rings with his name, Decline and Accept; she accepts, he hears it, the call's time runs; his hang-up ends hers, and its notification goes. */
    @Test
    public void q121_incomingVideoCall() throws Exception {
        host.logIn("8000001", "alice123");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        bob.send(2150, 1, 10001);
        host.await(VideoCallActivity.class);
        host.awaitTexts("Bob", "Decline", "Accept");
        host.clickText("Accept");
        host.await("Bob hears the answer", () -> bob.got(2150, 2) != 0);
        host.awaitTexts("Bob", "00:01", "Hang up");
        bob.send(2150, 4, bob.got(2150, 2));
        host.await(MainActivity.class);
        host.await("call ended", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == -1);
        assertNull(DataHelper.getNotification(20, null));
    }

    /** A21: Alice picks Bob among Weekend hikers to call (AtActivity mode 2): the conference screen opens and Bob is invited. */
    @Test
    public void a21_pickedMembersCalled() throws Exception {
        ActivitySwitcher.openAt(host.logIn("8000001", "alice123"), "1/20001");
        OtherDevice bob = new OtherDevice(host.server, "bob", "bob-pc", "Bob's PC");
        host.await(AtActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.speak();
        host.click(R.id.btn_at_confirm);
        host.await(RTVConferenceCallingActivity.class);
        host.await("Bob invited", () -> bob.got(2129, 2) != 0);
    }
}
