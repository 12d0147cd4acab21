package com.taltevan.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.AddNorGroupVerifyActivity;
import com.taltevan.activity.AtActivity;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatDetailActivity;
import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.activity.GroupJoinDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.MsgExcerptActivity;
import com.taltevan.activity.MsgReadStateActivity;
import com.taltevan.activity.MsgReceiveSettingActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.ShortVideoPlayActivity;
import com.taltevan.activity.TakePhotoOrRecordActivity;
import com.taltevan.activity.webdisk.LocalFileActivity;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.TimeUtil;
import com.taltevan.viewData.AtMentionViewData;
import com.taltevan.widget.RecordTranslate.RecordingLayout;
import com.taltevan.widget.RecordTranslate.audio.record.AudioRecorder;
import com.zallarix.videomodule.common.MutPlayHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import im.taltevan.R;

/** The chat screen: entering, sending, receiving, the long-press menu, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice opens her chat with Bob from the Chats tab; Bob's waiting message is shown. */
    private void openBob() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Bob", "Are we still on for Saturday?");
    }

    /** Types text and taps the input bar's send button (a sent row holds another msg_send). */
    private void send(String text) {
        host.type(R.id.edit_msg, text);
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
    }

    /** Long-presses the message until its menu offers item (a message being sent has none). */
    private void menuOf(String text, String item) {
        host.await(item, () -> {
            host.longClickText(text);
            return host.dialogTexts().contains(item);
        });
        host.clickDialog(item);
    }

    private String clipboard() {
        ClipboardManager cb = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cb.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A61: while the server's answer is held back (its lock: it handles one frame at a time) the row spins, then reads sent. */
    @Test
    public void a61_sendText() {
        openBob();
        synchronized (host.server) {
            send("Yes, nine o'clock");
            host.await("sending", () -> host.texts().contains("Yes, nine o'clock") && inRow("Yes, nine o'clock", R.id.sending).getVisibility() == View.VISIBLE);
        }
        host.await("sent", () -> inRow("Yes, nine o'clock", R.id.sending).getVisibility() == View.GONE);
        assertEquals(View.GONE, inRow("Yes, nine o'clock", R.id.send_fail).getVisibility());
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Yes, nine o'clock\n"));
        assertEquals("", ((TextView) host.view(R.id.edit_msg)).getText().toString());
    }

    /** A61: a second message sent within the same second is refused with a hint, and its text stays in the field. */
    @Test
    public void a61_tooFastKeepsText() {
        openBob();
        int now = TimeUtil.getServerSeconds();
        TimeUtil.setServerTime(now);
        send("Yes, nine o'clock");
        TimeUtil.setServerTime(now);
        send("Bring the map");
        assertEquals("You are sending too fast, slow down", host.toast());
        assertEquals("Bring the map", ((TextView) host.view(R.id.edit_msg)).getText().toString());
    }

    @Test
    public void a60_messageArrivesInOpenChatAndRecentList() {
        openBob();
        host.server.say("bob", 0, 10001, "Bring the map");
        host.awaitTexts("Bring the map");
        host.show("received");
        host.current().onBackPressed();
        host.await(MainActivity.class);
        host.awaitTexts("Bob", "Bring the map");
        host.server.say("bob", 0, 10001, "And water");
        host.awaitTexts("Bob", "And water");
    }

    /** Bob's messages count on the Chats tab; when Alice opens the chat, the server knows she read them. */
    @Test
    public void a60_unreadCountAndRead() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Are we still on for Saturday?");
        host.server.say("bob", 0, 10001, "Bring the map");
        host.server.say("bob", 0, 10001, "And water");
        host.awaitTexts("Bob", "And water", "3");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.await("read", () -> host.server.peekUnread("alice", 0, 10002) == 0);
        host.back();
        host.await(MainActivity.class);
        host.await("count gone", () -> !host.texts().contains("3"));
    }

    @Test
    public void a72_copyFromLongPressMenu() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Copy");
        assertEquals("Are we still on for Saturday?", clipboard());
        assertEquals("Message text copied", host.toast());
    }

    /** A72/A73: a text holding a number is a text, not a voice: its menu quotes, copies and forwards it, and the number shows once. */
    @Test
    public void a72_textWithNumber() {
        openBob();
        host.server.say("bob", 0, 10001, "Call me on 13912345678 tonight");
        host.awaitTexts("Call me on 13912345678 tonight");
        host.longClickText("Call me on 13912345678 tonight");
        assertEquals(java.util.Arrays.asList("Quote", "Copy", "Forward", "Delete", "More"), host.dialogTexts());
        assertFalse(host.texts().contains("13912345678"));
    }

    @Test
    public void a74_recallOwnMessage() {
        openBob();
        send("Wrong chat, sorry");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Wrong chat, sorry\n"));
        menuOf("Wrong chat, sorry", "Recall");
        host.await("recalled", () -> !host.server.peekChat("bob", 0, 10001).contains("Wrong chat, sorry"));
        host.await("gone", () -> !host.texts().contains("Wrong chat, sorry"));
        host.await("first recall hint", () -> host.dialogTexts().contains("Messages can be recalled within 2 minutes"));
    }

    @Test
    public void a75_deleteMessage() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Delete");
        host.clickDialog("Delete");
        host.await("deleted", () -> !host.texts().contains("Are we still on for Saturday?"));
    }

    /** A73: the forward picker opens on its hub; Bob's message goes back to Bob from its recent list, from its Groups row to Weekend hikers and from its Channels row to Company news (Bob sees it in both). */
    @Test
    public void a73_forwardToAnotherChat() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Forward");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Weekend hikers", "Bob", "Friends", "Groups", "Channels");
        host.clickRow("Bob");
        host.clickText("Groups");
        host.awaitTexts("Weekend hikers", "Book club");
        host.clickText("Weekend hikers");
        host.menu(android.R.id.home);
        host.clickText("Channels");
        host.clickRow("Company news");
        host.clickText("OK(3)");
        host.clickDialog("OK");
        host.await("Bob has it in the group", () -> host.server.peekChat("bob", 1, 20001).contains("Are we still on for Saturday?\n"));
        host.await("and in the channel", () -> host.server.peekChat("bob", 8, 30001).contains("Are we still on for Saturday?\n"));
        host.await("and from Alice", () -> host.server.peekChat("bob", 0, 10001).split("Are we still on for Saturday\\?").length == 3);
    }

    /** A73: a face followed by a quote of Bob's message, forwarded, is summed up as a chat record, not as two quotes. */
    @Test
    public void a73_forwardFaceAndQuote() {
        openBob();
        host.click(R.id.face);
        RecyclerView faces = (RecyclerView) host.view(R.id.recyclerEmoticon);
        host.await("faces", () -> faces.getChildCount() > 0);
        host.tap(faces.getChildAt(0));
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Quote");
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.await("sent", () -> host.texts().stream().anyMatch(t -> t.startsWith("@!#1&")));
        menuOf(host.texts().stream().filter(t -> t.startsWith("@!#1&")).findFirst().get(), "Forward");
        host.await(SelectMemberActivity.class);
        host.clickRow("Bob");
        host.clickText("OK(1)");
        host.await("asked", () -> host.dialogTexts().contains("Send to"));
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains("Forward one by oneAlice[Chat record]"));
    }

    /** A77: Alice's message is not read until Bob opens the chat on his phone; then she sees it read. */
    @Test
    public void a77_whoHasRead() throws Exception {
        openBob();
        send("Did you read this?");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Did you read this?\n"));
        menuOf("Did you read this?", "Who has read it");
        host.await("answer", () -> host.dialogTexts().contains("Not read yet"));
        host.clickDialog("Got it");
        stubserver.OtherDevice bobPhone = new stubserver.OtherDevice(host.server, "8000002", "bob-phone", "Bob's phone");
        host.await("Bob online", bobPhone::isLoggedIn);
        bobPhone.readChat("8000001");
        menuOf("Did you read this?", "Who has read it");
        host.await("answer", () -> host.dialogTexts().contains("Read"));
    }

    /** A80: "More" selects the long-pressed message; a tap on another row selects it too, and both are copied. */
    @Test
    public void a80_multiSelect() {
        openBob();
        host.server.say("bob", 0, 10001, "Bring the map");
        host.awaitTexts("Bring the map");
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("More");
        host.awaitTexts("Forward", "Copy", "Quote", "Delete");
        host.clickInRow("Bring the map", R.id.rl_msg_cover);
        host.clickText("Copy");
        assertEquals("Message text copied", host.toast());
        assertEquals("Are we still on for Saturday?\nBring the map", clipboard());
        host.awaitTexts("Hold to talk", "Send");
    }

    /** A86: in multi-select the back key leaves multi-select, not the chat. */
    @Test
    public void a86_backLeavesMultiSelect() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("More");
        host.awaitTexts("Forward", "Copy", "Quote", "Delete");
        host.back();
        host.await(ChatActivity.class);
        host.awaitTexts("Hold to talk", "Send");
    }

    @Test
    public void a71_infoScreens() {
        openBob();
        host.menu(R.id.item_second);
        host.await(ChatDetailActivity.class);
        host.awaitTexts("Chat details", "Bob");
    }

    @Test
    public void a86_draftKeptWhenLeaving() {
        openBob();
        host.type(R.id.edit_msg, "Half a thought");
        host.back();
        host.await(MainActivity.class);
        host.awaitTexts("Bob", "Half a thought");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.await("draft back", () -> "Half a thought".equals(((TextView) host.view(R.id.edit_msg)).getText().toString()));
    }

    /** A chat that was left is let go: Alice leaves her chat with Bob, a channel's details then reset the chat images, and the left chat's rows are not redrawn. */
    @Test
    public void q122_leftChatNotRedrawnByImages() {
        openBob();
        View row = host.textView("Are we still on for Saturday?");
        host.back();
        MainActivity main = host.await(MainActivity.class);
        Shadows.shadowOf(row).clearWasInvalidated();
        ActivitySwitcher.openChannelDetail(main, "8/30001");
        host.await(ChannelDetailActivity.class);
        host.awaitTexts("Company news", "4 people");
        assertFalse(Shadows.shadowOf(row).wasInvalidated());
    }

    @Test
    public void a82_tapHeadOpensProfile() {
        openBob();
        host.clickInRow("Are we still on for Saturday?", R.id.head_container_rec);
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob");
    }

    @Test
    public void a63_sendEmoticon() {
        openBob();
        host.click(R.id.face);
        RecyclerView faces = (RecyclerView) host.view(R.id.recyclerEmoticon);
        host.await("faces", () -> faces.getChildCount() > 0);
        host.tap(faces.getChildAt(0));
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).endsWith("[Picture]\n"));
        // the row shows the face as an image over its tag
        host.awaitTexts("@!#1&#01#!@");
        TextView row = host.textView("@!#1&#01#!@");
        host.await("face shown", () -> row.getText() instanceof Spanned
                && ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length == 1);
    }

    /** A63: Alice cuts the two faces she put in the input and pastes them back: both faces come back. */
    @Test
    public void a63_cutAndPasteFaces() {
        openBob();
        host.click(R.id.face);
        RecyclerView faces = (RecyclerView) host.view(R.id.recyclerEmoticon);
        host.await("faces", () -> faces.getChildCount() > 0);
        host.tap(faces.getChildAt(0));
        host.tap(faces.getChildAt(0));
        EditText edit = (EditText) host.view(R.id.edit_msg);
        edit.selectAll();
        edit.onTextContextMenuItem(android.R.id.cut);
        edit.onTextContextMenuItem(android.R.id.paste);
        host.runFor(20);
        assertEquals(2, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
    }

    /**
     * A61: Alice pastes a smiley (the field's text limit grows by its length), opens the full window editor (its own
     * field) and sends from it; the chat bar is back at 8000 characters, so a longer paste is cut there.
     */
    @Test
    public void a61_fullWindowSendRestoresTextLimit() {
        openBob();
        ClipboardManager cb = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        cb.setPrimaryClip(android.content.ClipData.newPlainText(null, "\ud83d\ude00"));
        EditText edit = (EditText) host.view(R.id.edit_msg);
        edit.onTextContextMenuItem(android.R.id.paste);
        String before = host.server.peekChat("bob", 0, 10001);
        host.click(R.id.record_button);
        host.await("full window", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.chat_full_editText) != null);
        host.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.msg_send));
        host.await("Bob has it", () -> edit.length() == 0 && host.server.peekChat("bob", 0, 10001).length() > before.length());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 8005; i++) {
            longText.append('a');
        }
        cb.setPrimaryClip(android.content.ClipData.newPlainText(null, longText));
        edit.onTextContextMenuItem(android.R.id.paste);
        host.runFor(20);
        assertEquals(8000, edit.length());
    }

    /** The tool panel's card picker (its friend groups load their names once) sends Carol's card. */
    @Test
    public void a66_sendContactCard() {
        openBob();
        host.click(R.id.tool);
        host.clickRow("Send a contact card");
        host.await(GetNameCardActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.menu(R.id.item_second);
        host.await(ChatActivity.class);
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("{\"uid\":10003,\"name\":\"Carol\",\"digitId\":\"8000003\"}"));
    }

    /** A62: a recording reaches Bob as a voice file, its length read or not (here not); its path never goes as text. */
    @Test
    public void a62_sendVoice() throws Exception {
        openBob();
        host.click(R.id.record_button);
        // what the microphone records lands in the recorder's file
        Field recorder = RecordingLayout.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String voice = ((AudioRecorder) recorder.get(host.view(R.id.recordLayout))).getPath();
        Files.write(new File(voice).toPath(), "#!AMR\n0123456789".getBytes());
        host.clickText("Send");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("[Voice]"));
        assertFalse(host.server.peekChat("bob", 0, 10001).contains(voice));
    }

    /**
     * A62/A79: a voice of three seconds goes out with its length; Alice's row shows the voice icon
     * and 3'', a tap plays it, and its long-press menu switches it to the earpiece.
     */
    @Test
    public void a79_voiceItemPlaysThroughEarpiece() throws Exception {
        openBob();
        host.click(R.id.record_button);
        Field recorder = RecordingLayout.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String voice = ((AudioRecorder) recorder.get(host.view(R.id.recordLayout))).getPath();
        Files.write(new File(voice).toPath(), "#!AMR\n0123456789".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(voice, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        host.clickText("Send");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("[Voice 3'']"));
        host.awaitTexts("3''");
        TextView row = host.textView(new File(voice).getName() + "\0" + "3\0");
        Spanned text = (Spanned) row.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        host.clickSpan(row, text.getSpans(0, text.length(), ClickableSpan.class)[0]);
        AudioController audio = MainApp.getInstance().getAudioController();
        host.await("playing", audio::isPlaying);
        menuOf(row.getText().toString(), "Play through the earpiece");
        assertTrue(audio.isEarphoneMode());
        // the menu now offers the way back
        menuOf(row.getText().toString(), "Play through the speaker");
        assertFalse(audio.isEarphoneMode());
    }

    /**
     * Q70/A79: a short video recorded from the tool panel (the phone's back camera films) reaches Bob and shows once;
     * a tap on its row plays it with sound; "Muted" plays the long-pressed video without sound: that one, then
     * Alice's second one in the same chat, and one Carol sends to a group.
     */
    @Test
    public void q70_a79_sendShortVideoTapAndMutedPlay() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(10, 1, 2, 3, 100000, 15, 176, 144, 3, 12200, 1, 8000));
        openBob();
        record(new byte[2048]);
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).endsWith("[Video]\n"));
        host.awaitTexts("[Video]");
        host.runFor(1000);
        // the sent row took the place of the sending one
        assertEquals(1, host.texts().stream().filter("[Video]"::equals).count());
        // the video's record is kept in the short video store
        Cursor kept = CoService.getInstance().getDataManager().getShortVideoFileDb().query("select * from short_video_file");
        assertNotNull(kept);
        kept.close();
        // a plain tap on the row plays it, with sound
        host.tap(host.textView("[Video]"));
        ShortVideoPlayActivity player = host.await(ShortVideoPlayActivity.class);
        VideoView video = (VideoView) ((ViewGroup) host.view(R.id.play_view)).getChildAt(0);
        host.await("the video", () -> Shadows.shadowOf(video).getVideoPath() != null);
        assertArrayEquals(new byte[2048], Files.readAllBytes(new File(Shadows.shadowOf(video).getVideoPath()).toPath()));
        assertFalse(MutPlayHelper.isMutPlay(player));
        host.back();
        host.await(ChatActivity.class);
        mutedPlays(new byte[2048]);
        host.back();
        host.await(ChatActivity.class);
        record("second video".getBytes("UTF-8"));
        host.await("sent", () -> host.server.peekChat("bob", 0, 10001).endsWith("[Video]\n[Video]\n"));
        host.runFor(1000);
        mutedPlays("second video".getBytes("UTF-8"));
        host.back();
        host.await(ChatActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.server.sendVideo("carol", 1, 20001, "trail.mp4", "trail video".getBytes("UTF-8"));
        host.awaitTexts("[Video]");
        mutedPlays("trail video".getBytes("UTF-8"));
    }

    /** Films a short video of this content from the chat's tool panel and sends it. */
    private void record(byte[] content) throws Exception {
        host.click(R.id.tool);
        host.clickRow("Photo or video");
        host.await(TakePhotoOrRecordActivity.class);
        host.clickText("Record");
        // what the camera films lands in the recorder's file
        Field path = TakePhotoOrRecordActivity.class.getDeclaredField("videoPath");
        path.setAccessible(true);
        String video = (String) path.get(host.current());
        Files.write(new File(video).toPath(), content);
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        host.clickText("Stop");
        host.await(ChatActivity.class);
    }

    /** Long-presses the last video and picks Muted: the player plays that video, here or fetched, without sound. */
    private void mutedPlays(byte[] content) throws Exception {
        ArrayList<View> videos = new ArrayList<>();
        host.current().getWindow().getDecorView().findViewsWithText(videos, "[Video]", View.FIND_VIEWS_WITH_TEXT);
        host.longPress(videos.get(videos.size() - 1));
        host.clickDialog("Muted");
        ShortVideoPlayActivity player = host.await(ShortVideoPlayActivity.class);
        VideoView video = (VideoView) ((ViewGroup) host.view(R.id.play_view)).getChildAt(0);
        host.await("the video", () -> Shadows.shadowOf(video).getVideoPath() != null);
        assertArrayEquals(content, Files.readAllBytes(new File(Shadows.shadowOf(video).getVideoPath()).toPath()));
        assertTrue(MutPlayHelper.isMutPlay(player));
    }

    /** G89: a double tap on a text message shows it on its own page; back returns to the chat. */
    @Test
    public void g89_doubleTapShowsExcerpt() {
        openBob();
        TextView row = host.textView("Are we still on for Saturday?");
        host.tap(row);
        host.runFor(50);
        host.tap(row);
        host.await(MsgExcerptActivity.class);
        assertEquals("Are we still on for Saturday?", ((TextView) host.view(R.id.tv_excerpt)).getText().toString());
        host.back();
        host.await(ChatActivity.class);
    }

    /** G91: in a group, who has not read Alice's message yet is listed on its own page, with their heads. */
    @Test
    public void g91_groupReadState() {
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(android.graphics.Color.RED)));
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        send("Meet at the gate");
        host.await("sent", () -> host.server.peekChat("bob", 1, 20001).contains("Meet at the gate\n"));
        menuOf("Meet at the gate", "Who has read it");
        host.await(MsgReadStateActivity.class);
        host.awaitTexts("Bob", "Carol");
        host.await("Bob's head", () -> HeadPhotoTest.headShows(host, "Bob", android.graphics.Color.RED));
    }

    /** A20: typing "@" in a group chat offers its members; Carol and Bob picked are mentioned in the message sent. */
    @Test
    public void a20_mentionMember() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.type(R.id.edit_msg, "Hi @");
        EditText edit = (EditText) host.view(R.id.edit_msg);
        host.await(AtActivity.class);
        host.awaitTexts("All members", "Bob", "Carol");
        assertFalse(host.texts().contains("Alice"));
        host.clickRow("Carol");
        host.click(R.id.btn_at_confirm);
        host.await(ChatActivity.class);
        // the typed "@" gives way to Carol's mention (drawn as her name)
        host.await("mentioned", () -> edit.getText().toString().equals("Hi " + AtMentionViewData.wrapMention("10003")));
        host.typeMore(R.id.edit_msg, "@");
        host.await(AtActivity.class);
        host.clickRow("Bob");
        host.click(R.id.btn_at_confirm);
        host.await(ChatActivity.class);
        host.await("both", () -> edit.getText().toString().endsWith(AtMentionViewData.wrapMention("10002")));
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.await("sent", () -> host.server.peekChat("bob", 1, 20001).split("\n").length == 2);
        host.awaitTexts("Hi @Carol@Bob");
    }

    /**
     * A65, Q114, Q111: the first chat after a login asks whether the user may send offline files (the server allows
     * it), and its tool panel offers "Send a file" once answered: Alice sends Bob a text and a binary file from the device's
     * files; Bob, logged in on the phone, opens each one in their chat, downloads it and gets her bytes, then
     * sends her a file back, which Alice downloads with his bytes (each file has its own id on the server).
     */
    @Test
    public void a65_q114_q111_sentFilesDownloadedByBob() throws Exception {
        byte[] rack = "Rack: two bikes, a trailer and a tent.".getBytes("UTF-8");
        byte[] map = new byte[300 * 1024];
        new java.util.Random(44).nextBytes(map);
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "rack.txt").toPath(), rack);
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "trail-map.bin").toPath(), map);
        openBob();
        host.click(R.id.tool);
        host.clickRow("Send a file");
        host.await(LocalFileActivity.class);
        host.clickRow("rack.txt");
        host.clickRow("trail-map.bin");
        host.clickText("Send(2)");
        host.await(ChatActivity.class);
        host.await("Bob has both", () -> host.server.peek("bob", "files").split("\n").length == 2);
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.typeLogIn("8000002", "bob123");
        host.awaitTexts("Alice");
        host.clickText("Alice");
        host.await(ChatActivity.class);
        for (Object[] file : new Object[][] {{"rack.txt", rack}, {"trail-map.bin", map}}) {
            host.awaitTexts((String) file[0]);
            host.clickText((String) file[0]);
            host.await(com.taltevan.activity.webdisk.FileActivity.class);
            host.clickText("Download");
            File got = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), (String) file[0]);
            host.awaitTexts("Downloaded");
            assertArrayEquals((byte[]) file[1], Files.readAllBytes(got.toPath()));
            host.back();
            host.await(ChatActivity.class);
        }
        byte[] reply = "Two bikes fit; the tent goes in the trailer.".getBytes("UTF-8");
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "bob-reply.txt").toPath(), reply);
        host.click(R.id.tool);
        host.clickRow("Send a file");
        host.await(LocalFileActivity.class);
        host.clickRow("bob-reply.txt");
        host.clickText("Send(1)");
        host.await(ChatActivity.class);
        host.await("Alice has it", () -> host.server.peek("alice", "files").contains("bob-reply.txt"));
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.typeLogIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("bob-reply.txt");
        host.clickText("bob-reply.txt");
        host.await(com.taltevan.activity.webdisk.FileActivity.class);
        host.clickText("Download");
        host.awaitTexts("Downloaded");
        assertArrayEquals(reply, Files.readAllBytes(new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "bob-reply.txt").toPath()));
    }

    /**
     * A68 and A65 refused: the server's limits deny Dave snap chat and offline files, so his chat
     * with Alice offers neither in its tool panel (asked again, as the first chat asks for files).
     */
    @Test
    public void a68_limitsRefuseSnapChatAndFiles() {
        host.server.say("alice", 0, 10004, "Hi Dave");
        host.logIn("8000004", "dave123");
        host.awaitTexts("Alice");
        host.clickText("Alice");
        host.await(ChatActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.clickText("Alice");
        host.await(ChatActivity.class);
        host.click(R.id.tool);
        host.awaitTexts("Location");
        assertFalse(host.texts().contains("Burn after reading"));
        assertFalse(host.texts().contains("Send a file"));
    }

    /** A68: burn after reading is for one-to-one chats: a group's tool panel never offers it, first open or after Bob's chat (which does). */
    @Test
    public void a68_groupPanelWithoutSnapChat() {
        host.logIn("8000001", "alice123");
        for (String chat : new String[] {"Weekend hikers", "Bob", "Weekend hikers"}) {
            host.clickText(chat);
            host.await(ChatActivity.class);
            host.click(R.id.tool);
            host.awaitTexts("Send a file");
            assertEquals(chat.equals("Bob"), host.texts().contains("Burn after reading"));
            host.back();
            host.await(MainActivity.class);
        }
    }

    /** The account opens the Weekend hikers chat from its group list. */
    private void openHikers(String account, String password) {
        host.logIn(account, password);
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
    }

    /** Alice, the host of Weekend hikers, opens its chat and pins Carol's message from its long-press menu. */
    private void pinTrailMap() {
        openHikers("8000001", "alice123");
        menuOf("The trail map is in the group files", "Pin to top");
        host.clickDialog("OK");
        host.await("banner", () -> host.view(R.id.top_msg_layout).getVisibility() == View.VISIBLE);
        assertEquals("Pinned: The trail map is in the group files", ((TextView) host.view(R.id.top_msg)).getText().toString());
    }

    /** A76: the group's host pins a message (the server tells the members, the banner shows it) and unpins it from the same menu. */
    @Test
    public void a76_pinAndUnpinMessage() {
        pinTrailMap();
        menuOf("The trail map is in the group files", "Unpin chat");
        host.clickDialog("OK");
        host.await("banner gone", () -> host.view(R.id.top_msg_layout).getVisibility() == View.GONE);
    }

    /** A76: a plain member (Bob) is offered no pinning. */
    @Test
    public void a76_memberCannotPin() {
        openHikers("8000002", "bob123");
        host.await("menu", () -> {
            host.longClickText("The trail map is in the group files");
            return host.dialogTexts().contains("Copy");
        });
        assertFalse(host.dialogTexts().contains("Pin to top"));
    }

    /** A81: a tap on the banner shows the pinned message; its icon lets the host unpin it after a confirmation. */
    @Test
    public void a81_pinnedBanner() {
        pinTrailMap();
        host.click(R.id.top_msg);
        host.await(ChatMsgRecordActivity.class);
        host.awaitTexts("Carol", "The trail map is in the group files");
        host.back();
        host.await(ChatActivity.class);
        host.await("banner again", () -> host.view(R.id.top_msg_layout).getVisibility() == View.VISIBLE);
        host.click(R.id.iv_top_msg);
        host.clickDialog("OK");
        host.await("banner gone", () -> host.view(R.id.top_msg_layout).getVisibility() == View.GONE);
    }

    /** Carol opens Chess news, a channel she only reads: its bar offers the alert setting and the related group. */
    private void openChessNews() {
        host.logIn("8000003", "carol123");
        host.awaitTexts("Chess news");
        host.clickText("Chess news");
        host.await(ChatActivity.class);
        host.awaitTexts("Openings club on Friday");
        host.await("channel bar", () -> host.view(R.id.ll_channel_layout).getVisibility() == View.VISIBLE
                && host.view(R.id.go_to_group).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, host.view(R.id.input_bar).getVisibility());
    }

    /**
     * A84: in a channel chat, the receive-mode bar shows the channel's alert setting and opens it; a
     * new choice comes back to the bar.
     */
    @Test
    public void a84_channelAlertSetting() {
        openChessNews();
        TextView hint = (TextView) host.view(R.id.tv_channel_msg_hint);
        host.await("mode shown", () -> "Receive and alert".equals(hint.getText().toString()));
        host.click(R.id.ll_channel_receive_mode);
        host.await(MsgReceiveSettingActivity.class);
        host.awaitTexts("Receive and alert", "Receive without alert", "Block messages");
        host.click(R.id.rb_receive_silent);
        host.back();
        host.await(ChatActivity.class);
        host.await("new mode shown",
                () -> "Receive without alert".equals(((TextView) host.view(R.id.tv_channel_msg_hint)).getText().toString()));
    }

    /** The owner opens her channel from Chats after login: its input bar shows at once and her post reaches Dave's copy. */
    @Test
    public void a60_a61_ownerPostsInHerChannel() {
        host.logIn("8000001", "alice123");
        host.clickText("Company news");
        host.await(ChatActivity.class);
        host.await("input bar", () -> host.view(R.id.input_bar).getVisibility() == View.VISIBLE);
        send("Town hall at noon");
        host.await("posted", () -> host.server.peekChat("dave", 8, 30001).contains("Town hall at noon\n"));
    }

    /**
     * A85: "Go to the group" asks the server about the related group; Carol is not in it, so its join page
     * opens with its name, and Join (it takes members after approval) opens the application, whose words reach Dave.
     */
    @Test
    public void a85_goToRelatedGroup() {
        openChessNews();
        host.click(R.id.go_to_group);
        host.await(GroupJoinDetailActivity.class);
        host.awaitTexts("Chess night", "20003", "Join the group");
        host.click(R.id.joinBtn);
        host.await(AddNorGroupVerifyActivity.class);
        host.type(R.id.et_vertify_info, "I play on Fridays");
        host.menu(R.id.item_second);
        host.await("Dave has it", () -> host.server.peekChat("dave", 0, 8).contains("Carol asks to join Chess night: I play on Fridays"));
    }

    /**
     * A68 (and A65's refusal): the server allows snap chat, so a 1:1 chat's tool panel offers it; on,
     * the bar shows its time (changed to 10 s, kept by the server), files are refused, and a text
     * still reaches Bob; back returns to the snap panel (the chat stays, the mode on), a next back
     * leaves the chat. On Bob's phone the one sent before stays plain, the text shows its placeholder
     * until he taps it and burns after its 10 s, gone from his chat also after a new login.
     */
    @Test
    public void a68_snapChat() {
        openBob();
        send("Plain words first");
        host.runFor(1000); // a text within a second of the last is refused
        host.click(R.id.tool);
        host.clickRow("Burn after reading");
        TextView time = (TextView) host.view(R.id.snapchatSettingsTv);
        assertEquals(View.VISIBLE, time.getVisibility());
        host.click(R.id.snapchatSettingsTv);
        host.clickDialog("10\u79d2");
        host.await("kept by the server, shown", () -> "10".equals(host.server.peek("alice", "snapTime")) && "10\u79d2".equals(time.getText().toString()));
        host.click(R.id.tool);
        host.clickRow("Send a file");
        assertEquals("Files can't be sent in burn-after-reading mode", host.toast());
        send("Gone in ten seconds");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Gone in ten seconds\n"));
        host.back();
        host.runFor(200);
        assertTrue(host.current() instanceof ChatActivity);
        assertEquals(View.VISIBLE, time.getVisibility());
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.logIn("8000002", "bob123");
        host.clickText("Alice");
        host.await(ChatActivity.class);
        host.awaitTexts("Plain words first", "[Burn-after-reading message]");
        assertFalse(host.texts().contains("Gone in ten seconds"));
        assertEquals(View.GONE, snapRing("Plain words first").getVisibility());
        TextView snap = host.textView("[Burn-after-reading message]");
        assertEquals(10, ((com.taltevan.viewData.MsgViewData) snapRing("[Burn-after-reading message]").getTag()).getDuration());
        host.clickSpan(snap, ((android.text.Spanned) snap.getText()).getSpans(0, snap.length(), ClickableSpan.class)[0]);
        host.awaitTexts("Gone in ten seconds");
        long shown = System.currentTimeMillis();
        host.await("burnt after its 10 s", () -> !host.texts().contains("Gone in ten seconds"));
        assertTrue(System.currentTimeMillis() - shown > 9000);
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.logIn("8000002", "bob123");
        host.clickText("Alice");
        host.awaitTexts("Plain words first");
        assertFalse(host.texts().contains("Gone in ten seconds") || host.texts().contains("[Burn-after-reading message]"));
    }

    /** The burn-after-reading ring of the received row showing text (its tag: the row's message). */
    private View snapRing(String text) {
        return inRow(text, R.id.snapProgressRec);
    }

    /** The view with this id in the row showing text. */
    private View inRow(String text, int id) {
        View row = host.textView(text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }
}
