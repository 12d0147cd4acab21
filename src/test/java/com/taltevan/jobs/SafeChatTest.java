package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatDetailActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.ImagePreviewActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.activity.QRCodeScanActivity;
import com.taltevan.activity.QRCodeLoginActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.activity.SafeChatDetailActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.activity.SafeChatImageActivity;
import com.taltevan.activity.SafeChatSecretKeyCheckActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.TakePhotoActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.misc.RsaUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.widget.RecordTranslate.RecordingLayout;
import com.taltevan.widget.RecordTranslate.audio.record.AudioRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Map;

import im.taltevan.R;
import zxing.view.QRCodeScanView;

/**
 * The private (end-to-end encrypted) chat with Bob, whose phone has uploaded its key: Q19-Q23 (list),
 * Q24/Q25/Q27/Q32-Q36 (chat screen), Q37-Q39 (chat details), Q41 (chat photos).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SafeChatTest {
    private AppHost host;
    private final KeyPair bobPhone = RsaUtil.generateKeyPair();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.addDeviceKey("8000002", "bob-phone", Base64.encodeToString(bobPhone.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice starts a private chat with Bob from the private chat list. */
    private void openChatWithBob() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
    }

    /** The private messages the server holds for Bob's phone, decrypted with its key. */
    private String heldForBob() {
        StringBuilder out = new StringBuilder();
        String priv = Base64.encodeToString(bobPhone.getPrivate().getEncoded(), Base64.NO_WRAP);
        for (String cipher : host.server.peek("8000002", "private").split(",")) {
            if (!cipher.isEmpty()) {
                out.append(new String(RsaUtil.decryptWithPrivateKey(priv, Base64.decode(cipher, Base64.NO_WRAP)), StandardCharsets.UTF_8));
            }
        }
        return out.toString();
    }

    /** Types text and taps the input bar's send button (a sent row holds another msg_send). */
    private void send(String text) {
        host.type(R.id.edit_msg, text);
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
    }

    /** Alice sends Bob a private message, then goes back to the private chat list. */
    private void sendAndLeave(String text) {
        openChatWithBob();
        send(text);
        host.awaitTexts(text);
        host.back();
        host.await(SafeChatHomeActivity.class);
    }

    /**
     * Q19-Q21, Q24, Q25, Q36: a private chat started from the empty list sends its message for Bob's phone; back
     * leaves for the list, where it is listed with it, and its row reopens the chat with it.
     */
    @Test
    public void q19_q20_q21_q25_privateChatsListed() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("No private chats yet");
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Bob", "Messages in this chat are end-to-end encrypted");
        send("See you at six");
        host.await("message held for Bob's phone", () -> heldForBob().contains("See you at six"));
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("Bob", "See you at six");
        assertFalse(host.texts().contains("No private chats yet"));
        host.clickText("See you at six");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Bob", "See you at six");
    }

    /** A private chat that was left is let go: Alice leaves hers with Bob, opens her chat with him, and his info coming in does not redraw the left chat's rows. */
    @Test
    public void q122_leftChatNotRedrawnByInfo() {
        openChatWithBob();
        send("See you at six");
        host.awaitTexts("See you at six");
        View row = host.textView("See you at six");
        host.back();
        host.await(SafeChatHomeActivity.class);
        shadowOf(row).clearWasInvalidated();
        host.back();
        host.await(MainActivity.class);
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
        host.runFor(500);
        assertFalse(shadowOf(row).wasInvalidated());
    }

    @Test
    public void q22_pinAndRemoveChat() throws Exception {
        sendAndLeave("See you at six");
        host.longClickText("See you at six");
        host.clickDialog("Pin to top");
        host.await("pinned on the server", () -> "10/10002".equals(host.server.peek("8000001", "pinned")));
        // the list shows the pin at once and is redrawn again on the server's answer, which drops a press held
        // meanwhile: pressed again, as a user would, until the menu shows, offering to unpin the chat
        host.await("Unpin chat", () -> {
            host.longClickText("See you at six");
            return host.dialogTexts().contains("Unpin chat");
        });
        // G25, the phone restarts: Chats lists no row for the private pin, Bob's line reaches his row and his chat
        // opens; the private list, read back from the phone, still offers to unpin the chat
        host = host.restart();
        host.launch();
        host.await(com.taltevan.activity.AdvertGuideActivity.class);
        host.click(R.id.btn_known);
        host.server.say("bob", 0, 10001, "Ping");
        host.awaitTexts("Bob", "Ping");
        assertFalse(String.join("|", host.texts()), host.texts().contains("Loading…"));
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.back();
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.await("Unpin chat", () -> {
            host.longClickText("Bob");
            return host.dialogTexts().contains("Unpin chat");
        });
        host.clickDialog("Remove");
        host.clickDialog("Delete all");
        host.awaitTexts("No private chats yet");
    }

    /** Q25: a second message sent within the same second is refused with a hint, and its text stays in the field. */
    @Test
    public void q25_tooFastKeepsText() {
        openChatWithBob();
        int now = TimeUtil.getServerSeconds();
        TimeUtil.setServerTime(now);
        send("See you at six");
        TimeUtil.setServerTime(now);
        send("Bring the map");
        assertEquals("You are sending too fast, slow down", host.toast());
        assertEquals("Bring the map", ((TextView) host.view(R.id.edit_msg)).getText().toString());
    }

    @Test
    public void q25_refusedWithoutPeerKey() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.await(SafeChatActivity.class);
        send("Hello Carol");
        host.await("refusal", () -> host.toast() != null && host.toast().contains("key"));
        assertTrue(host.texts().contains("Hello Carol"));
    }

    /** Q25: a message refused while Bob's phone had no key on the server shows as failed; resent once it has, it reaches him. */
    @Test
    public void q25_resendFailedMessage() throws Exception {
        openChatWithBob();
        Field store = host.server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Method findUser = store.getType().getDeclaredMethod("findUser", String.class);
        findUser.setAccessible(true);
        Object bob = findUser.invoke(store.get(host.server), "8000002");
        Field keys = bob.getClass().getDeclaredField("deviceKeys");
        keys.setAccessible(true);
        Map<?, ?> bobKeys = (Map<?, ?>) keys.get(bob);
        String key = (String) bobKeys.get("bob-phone");
        bobKeys.clear();
        send("Are you there");
        host.await("failed", () -> host.texts().contains("Are you there") && inRow("Are you there", R.id.send_fail).getVisibility() == View.VISIBLE);
        host.server.addDeviceKey("8000002", "bob-phone", key);
        host.tap(inRow("Are you there", R.id.send_fail));
        host.clickPopup("Resend");
        host.await("resent to Bob's phone", () -> heldForBob().contains("Are you there"));
    }

    /** The view with this id in the row showing text. */
    private View inRow(String text, int id) {
        View row = host.textView(text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Q32: a long-pressed message is copied, or deleted after confirming. */
    @Test
    public void q32_copyAndDeleteMessage() {
        openChatWithBob();
        send("See you at six");
        host.awaitTexts("See you at six");
        host.runFor(1500); // the list's retried move to its end after sending
        host.longClickText("See you at six");
        host.clickDialog("Copy");
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at six", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        host.longClickText("See you at six");
        host.clickDialog("Delete");
        host.clickDialog("Delete");
        host.await("message deleted", () -> !host.texts().contains("See you at six"));
    }

    /** Q33: "More" on a message starts picking; the bar copies the picked messages in order. */
    @Test
    public void q33_copyPickedMessages() {
        openChatWithBob();
        send("Seven at the gate");
        host.awaitTexts("Seven at the gate");
        host.runFor(1100);
        send("Bring the map");
        host.awaitTexts("Bring the map");
        host.longClickText("Bring the map");
        host.clickDialog("More");
        host.clickInRow("Seven at the gate", R.id.rl_msg_cover);
        host.click(R.id.multiple_copy);
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.indexOf("Seven at the gate") >= 0 && copied.indexOf("Seven at the gate") < copied.indexOf("Bring the map"));
    }

    /** Alice opens the details of her private chat with Bob from the chat's toolbar (Q35). */
    private void openDetail() {
        host.menu(R.id.item_first);
        host.await(SafeChatDetailActivity.class);
        host.awaitTexts("Bob");
    }

    /** Q35, Q37: the details show the partner; his header opens his profile. */
    @Test
    public void q37_detailShowsPartner() {
        openChatWithBob();
        openDetail();
        host.clickText("Bob");
        host.await(FriendDetailActivity.class);
    }

    /** Q37: the details show Bob's head set on the server. */
    @Test
    public void q37_detailShowsPartnerHead() throws Exception {
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(Color.GREEN)));
        openChatWithBob();
        openDetail();
        host.await("Bob's head", () -> HeadPhotoTest.shows((ImageView) host.view(R.id.iv_head), Color.GREEN));
    }

    /** Q38: the details' pin switch pins the private chat on the server. */
    @Test
    public void q38_pinFromDetail() {
        openChatWithBob();
        openDetail();
        host.clickText("Pin to top");
        host.await("pinned on the server", () -> "10/10002".equals(host.server.peek("8000001", "pinned")));
    }

    /** Q39: deleting all messages on the details empties the chat. */
    @Test
    public void q39_deleteAllMessages() {
        openChatWithBob();
        send("See you at six");
        host.awaitTexts("See you at six");
        openDetail();
        host.clickText("Delete all");
        host.clickDialog("Delete all");
        host.back();
        host.await(SafeChatActivity.class);
        host.await("messages gone", () -> !host.texts().contains("See you at six"));
    }

    /** Q24, Q39: the private chat with Bob keeps its own messages apart from the normal chat with him. */
    @Test
    @Config(qualifiers = "+h1000dp")
    public void q39_privateAndNormalChatApart() {
        openChatWithBob();
        send("Only for you");
        host.awaitTexts("Only for you");
        assertFalse(host.texts().contains("Are we still on for Saturday?"));
        openDetail();
        host.clickText("Bob");
        host.await(FriendDetailActivity.class);
        host.clickText("Send message");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
        assertFalse(host.texts().contains("Only for you"));
    }

    /**
     * Q27: a photo taken with the camera goes to Bob through the private chat and shows on Alice's side, drawn inside
     * its outline: the middle of its row is the blue photo, not the outline's colour.
     */
    @Test
    public void q27_sendCameraPhotoShowsInItsOutline() throws Exception {
        openChatWithBob();
        host.tap(host.view(R.id.input_bar).findViewById(R.id.send_picture));
        host.await(TakePhotoActivity.class);
        host.await("camera", () -> !host.outside.isEmpty());
        Intent camera = host.outside.get(host.outside.size() - 1);
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = host.app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        host.await(PhotoPreviewActivity.class);
        host.click(R.id.btn_send);
        host.await(SafeChatActivity.class);
        host.await("photo held for Bob's phone", () -> heldForBob().matches("(?s).*p\\d+\\.jpg.*"));
        // Alice's own row shows the picture, not its tag
        host.await("picture shown", () -> host.shownView(R.id.msg_item_image_send) != null);
        assertFalse(host.texts().toString().contains("@!#2&"));
        View picture = host.shownView(R.id.msg_item_image_send).findViewById(R.id.iv);
        host.await("photo loaded", () -> ((ImageView) picture).getDrawable() != null);
        Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new android.graphics.Canvas(drawn));
        int middle = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) < 40 && Color.green(middle) < 40 && Color.blue(middle) > 200);
    }

    /**
     * Q27: the tool panel's shortcut to a photo just taken previews it and sends it privately; then back leaves the
     * private chat for the list (each opened once), and back again for the main screen.
     */
    @Test
    public void q27_sendRecentPhotoThenBack() throws Exception {
        host.addPhoto("Camera", "lake.png", Color.BLUE);
        openChatWithBob();
        host.tap(host.view(R.id.input_bar).findViewById(R.id.tool));
        host.await("shortcut", () -> host.view(R.id.fast_photo_send).isShown());
        host.click(R.id.fast_photo);
        host.await(PhotoPreviewActivity.class);
        host.click(R.id.btn_send);
        host.await(SafeChatActivity.class);
        host.await("photo held for Bob's phone", () -> heldForBob().contains(".png"));
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.back();
        host.await(MainActivity.class);
    }

    /** G20, G83: the private chat's rows draw Alice's and Bob's heads set on the server. */
    @Test
    public void g20_g83_headsInPrivateChat() throws Exception {
        host.server.setHead(10001, host.server.putFile("alice.png", ImagePreviewTest.png(Color.RED)));
        host.server.setHead(10002, host.server.putFile("bob.png", ImagePreviewTest.png(Color.GREEN)));
        openChatWithBob();
        send("See you at six");
        new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC").sayPrivately("8000001", "Meet at the gate", RsaUtil::encryptWithPublicKey);
        host.awaitTexts("See you at six", "Meet at the gate");
        host.await("Alice's head", () -> HeadPhotoTest.shows((ImageView) host.shownView(R.id.head_send), Color.RED));
        host.await("Bob's head", () -> HeadPhotoTest.shows((ImageView) host.shownView(R.id.head_rec), Color.GREEN));
    }

    /**
     * Q24: a private message from Bob's other device (another account's client) shows in the open chat, decrypted.
     * G55: Carol's and Erin's lines, which came first, show on their rows of Chats when Alice goes back.
     */
    @Test
    public void q24_g55_messageFromBobArrives() throws Exception {
        openChatWithBob();
        host.server.say("carol", 0, 10001, "Hi Alice");
        host.server.say("carol", 0, 10001, "Lunch on Friday?");
        host.server.say("erin", 0, 10001, "Hello from Erin");
        new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC").sayPrivately("8000001", "Meet at the gate", RsaUtil::encryptWithPublicKey);
        host.awaitTexts("Meet at the gate");
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.await("rows", () -> String.join("|", host.texts()).contains("Carol|2|") && String.join("|", host.texts()).contains("Erin|1|")
                && host.texts().contains("Lunch on Friday?") && host.texts().contains("Hello from Erin"));
    }

    /** Q23: the private chat list shows the banner while Alice's PC client is online; it opens the PC logout screen. */
    @Test
    public void q23_pcOnlineBanner() throws Exception {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        new stubserver.OtherDevice(host.server, "8000001", "pc-9", "Office PC");
        host.awaitTexts("Logged in on a computer");
        host.clickText("Logged in on a computer");
        host.await(QRCodeLoginActivity.class);
        host.awaitTexts("Log out the computer");
    }

    /**
     * Q34: thirty private messages from Bob's other device while Alice is away; the chat opens with the unread
     * hint, which after her answer takes the list back to the first of them; reopened, the chat has no hint.
     */
    @Test
    public void q34_unreadHintJumpsToFirstUnread() throws Exception {
        sendAndLeave("Are you there?");
        host.runFor(1100); // Bob's messages come a second later: rows of one second keep no order among themselves
        stubserver.OtherDevice bob = new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC");
        for (int n = 1; n <= 30; n++) {
            bob.sayPrivately("8000001", "Note " + n, RsaUtil::encryptWithPublicKey);
        }
        host.awaitTexts("Note 30");
        host.clickText("Note 30");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Are you there?", "30 new messages");
        send("Reading them now");
        host.awaitTexts("Reading them now", "30 new messages");
        host.runFor(1500); // the list's retried move to its end after sending
        assertFalse(host.texts().contains("Note 1"));
        host.clickText("30 new messages");
        // Robolectric records a smooth scroll without moving the list: the list is put where it was sent
        AbsListView list = (AbsListView) host.view(R.id.rec_pull_list);
        host.await("jump", () -> shadowOf(list).getSmoothScrolledPosition() > 0);
        list.setSelection(shadowOf(list).getSmoothScrolledPosition());
        host.awaitTexts("Note 1");
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.clickText("Bob");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Bob");
        host.runFor(500);
        assertFalse(host.texts().contains("30 new messages"));
    }

    /** Q19: a private chat begun by Bob's messages while Alice was elsewhere lists with his last message and their count. */
    @Test
    public void q19_chatBegunByBobListed() throws Exception {
        host.logIn("8000001", "alice123");
        stubserver.OtherDevice bob = new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC");
        bob.sayPrivately("8000001", "Are you up?", RsaUtil::encryptWithPublicKey);
        bob.sayPrivately("8000001", "Call me", RsaUtil::encryptWithPublicKey);
        host.runFor(2000);
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("Bob", "Call me", "2");
    }

    /** Q19: logged in again after Bob's first login on the phone, Alice finds her private chat with Bob still listed; it opens with its messages. */
    @Test
    public void q19_listedAfterLoginAgain() {
        sendAndLeave("See you at six");
        host.back();
        host.await(MainActivity.class);
        host.logOut();
        host.logIn("8000002", "bob123");
        host.logOut();
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Bob", "See you at six");
    }

    /** Q41: the details' photo row opens the chat's photos, empty for a text-only chat. */
    @Test
    public void q41_chatPhotosEmpty() {
        openChatWithBob();
        openDetail();
        host.clickText("Chat photos");
        host.await(SafeChatImageActivity.class);
        host.awaitTexts("No photos");
    }

    /**
     * Q41: the photo Alice sent Bob, once fetched in their chat's photos, shows in the private chat's photos too; each
     * tap on it, not just the first, shows it full screen.
     */
    @Test
    public void q41_photoPreviewedTwice() throws Exception {
        host.addPhoto("Camera", "red.png", Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.btn_send);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        host.menu(R.id.item_second);
        host.await(ChatDetailActivity.class);
        host.clickText("Chat photos");
        host.await(ChatImageActivity.class);
        host.await("the chat's photos", () -> host.shownView(R.id.cover) != null);
        for (int i = 0; i < 5 && !(host.current() instanceof MainActivity); i++) {
            host.back();
        }
        host.await(MainActivity.class);
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
        openDetail();
        host.clickText("Chat photos");
        host.await(SafeChatImageActivity.class);
        for (int tap = 1; tap <= 2; tap++) {
            host.await("the photo", () -> host.shownView(R.id.cover) != null);
            host.tap(host.shownView(R.id.cover));
            host.await(ImagePreviewActivity.class);
            host.awaitTexts("1/1");
            host.back();
            host.await(SafeChatImageActivity.class);
        }
    }

    /** The voice panel is up: the microphone hears three seconds of speech, which land in the file being recorded. */
    private String speak() throws Exception {
        Field recorder = RecordingLayout.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String path = ((AudioRecorder) recorder.get(host.view(R.id.recordLayout))).getPath();
        Files.write(new File(path).toPath(), "#!AMR\nvoice".getBytes(StandardCharsets.US_ASCII));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return path;
    }

    /**
     * Q26: a recorded voice message goes to Bob's phone through the private chat, encrypted, with its length and the
     * address of its recording (enciphered for the phone too); Alice's row shows it as a voice.
     */
    @Test
    public void q26_sendVoice() throws Exception {
        openChatWithBob();
        host.click(R.id.record_button);
        String name = new File(speak()).getName().replace(".amr", ".dya");
        host.clickText("Send");
        host.await("voice held for Bob's phone", () -> heldForBob().contains(name + "\u00003"));
        host.awaitTexts("3''");
        Spanned row = (Spanned) host.textView(name + "\u00003\u0000").getText();
        assertEquals(1, row.getSpans(0, row.length(), ImageSpan.class).length);
        stubserver.OtherDevice bob = new stubserver.OtherDevice(host.server, "8000002", "bob-phone", "Bob's phone");
        host.await("delivered to Bob's phone", () -> bob.got(2186, 0) != 0);
        String priv = Base64.encodeToString(bobPhone.getPrivate().getEncoded(), Base64.NO_WRAP);
        String[] file = new String[1];
        bob.readPrivately((cipher, json) -> file[0] = new String(RsaUtil.decryptWithPrivateKey(priv,
                Base64.decode(json.replaceAll(".*\"pv_message\":\"([^\"]*)\".*", "$1").replace("\\/", "/"), Base64.NO_WRAP)), StandardCharsets.UTF_8));
        assertTrue(file[0], file[0].startsWith(name + ","));
        try (java.io.InputStream in = new java.net.URL(file[0].substring(name.length() + 1)).openStream()) {
            assertEquals("#!AMR\nvoice", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    /** Q26: Bob's app (he used this phone before) shows Alice's private voice as a voice with its length, its recording fetched. */
    @Test
    public void q26_voiceOnBobsApp() throws Exception {
        host.logIn("8000002", "bob123");
        host.logOut();
        openChatWithBob();
        host.click(R.id.record_button);
        String name = new File(speak()).getName().replace(".amr", ".dya");
        host.clickText("Send");
        host.awaitTexts("3''");
        host.back();
        host.back();
        host.logOut();
        host.logIn("8000002", "bob123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("Alice");
        host.clickText("Alice");
        host.await(SafeChatActivity.class);
        host.awaitTexts("3''");
        Spanned row = (Spanned) host.textView(name + "\u00003\u0000").getText();
        assertEquals(1, row.getSpans(0, row.length(), ImageSpan.class).length);
        host.await("recording fetched", () -> new File(CoService.getInstance().getStorageManager().getDirectory("U_AUD") + name).exists());
    }

    /** Q26: after a Send with no sound, and after a voice sent, one tap on the voice button records again. */
    @Test
    public void q26_oneTapRecordsAgain() throws Exception {
        openChatWithBob();
        host.click(R.id.record_button);
        host.clickText("Send");
        host.click(R.id.record_button);
        assertTrue(host.view(R.id.recordLayout).isShown());
        String name = new File(speak()).getName().replace(".amr", ".dya");
        host.clickText("Send");
        host.await("voice held for Bob's phone", () -> heldForBob().contains(name));
        host.click(R.id.record_button);
        assertTrue(host.view(R.id.recordLayout).isShown());
    }

    /** Q32: a long-pressed voice switches playback to the earpiece; pressed again, it offers the speaker. */
    @Test
    public void q32_voicePlaybackMode() throws Exception {
        openChatWithBob();
        host.click(R.id.record_button);
        String row = new File(speak()).getName().replace(".amr", ".dya") + "\u00003\u0000";
        host.clickText("Send");
        host.awaitTexts("3''");
        host.await("earpiece offered", () -> {
            host.longClickText(row);
            return host.dialogTexts().contains("Play through the earpiece");
        });
        host.clickDialog("Play through the earpiece");
        assertTrue(MainApp.getInstance().getAudioController().isEarphoneMode());
        host.longClickText(row);
        assertTrue(host.dialogTexts().toString(), host.dialogTexts().contains("Play through the speaker"));
    }

    /** Q26: lifting a finger on the message list while recording cancels the voice message. */
    @Test
    public void q26_liftOnListCancelsVoice() throws Exception {
        openChatWithBob();
        host.click(R.id.record_button);
        speak();
        assertTrue(host.view(R.id.recordLayout).isShown());
        View list = host.view(R.id.rec_pull_list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        host.runFor(20);
        assertFalse(host.view(R.id.recordLayout).isShown());
    }

    /** Q68: cancelling the camera goes back to the private chat. */
    @Test
    public void q68_cancelCamera() {
        openChatWithBob();
        host.tap(host.view(R.id.input_bar).findViewById(R.id.send_picture));
        host.await(TakePhotoActivity.class);
        host.await("camera", () -> !host.outside.isEmpty());
        host.answer(host.outside.get(host.outside.size() - 1), Activity.RESULT_CANCELED, null);
        host.await(SafeChatActivity.class);
        host.runFor(200);
        assertTrue(host.current() instanceof SafeChatActivity);
    }

    /** Q24: with the chat open and a screenful of it shown, Bob's message is read at once: the list moves to it, no unread count. */
    @Test
    public void q24_openChatFollowsBob() throws Exception {
        openChatWithBob();
        for (int n = 1; n <= 7; n++) {
            send("Mine " + n);
            host.runFor(1000); // rows of one second keep no order among themselves
        }
        host.awaitTexts("Mine 7");
        new stubserver.OtherDevice(host.server, "8000002", "bob-pc", "Bob's PC").sayPrivately("8000001", "Meet at the gate", RsaUtil::encryptWithPublicKey);
        host.awaitTexts("Meet at the gate");
        host.runFor(500);
        assertFalse(host.texts().contains("1"));
    }

    /** Q40: the details' report item opens the report screen for Bob (named with his id); the report sent names him. */
    @Test
    public void q40_reportFromDetail() throws Exception {
        openChatWithBob();
        openDetail();
        host.menu(R.id.item_first);
        host.await(ReportViolationActivity.class);
        host.awaitTexts("Bob(8000002)");
        ReportViolationTest.sendWithAlbumPicture(host);
        assertTrue(host.server.peek("alice", "reports").contains("\"report_id\":10002"));
    }

    /**
     * Alice's own profile (no screen lists her, so it is opened by its switcher call) offers her key row, which opens
     * the key check; returns its code image once the key (made from the key number her app sent at login) shows.
     */
    private Bitmap openKeyCheck() {
        host.logIn("8000001", "alice123");
        ActivitySwitcher.openFriendDetailByKey((BaseActivity) host.current(), "0/10001");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Alice", "Private chat key");
        host.clickText("Private chat key");
        host.await(SafeChatSecretKeyCheckActivity.class);
        host.awaitTexts("Secret key", "Alice", "This is your secret key");
        ImageView code = (ImageView) host.view(R.id.qrCodeIv);
        host.await("code image", () -> code.getDrawable() != null);
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    /** Q42: the key check shows the key as a code image; tapping it scans the other side's code and compares the two. */
    @Test
    public void q42_keyCheckComparesScannedCode() throws Exception {
        Bitmap code = openKeyCheck();
        host.click(R.id.qrCodeIv);
        host.await(QRCodeScanActivity.class);
        assertTrue(((QRCodeScanView) host.view(R.id.scanView)).decode(code));
        host.await("compared", () -> "The keys match".equals(host.toast()));
    }

    /** Q43: a long press on the key copies it, or compares it with the clipboard. */
    @Test
    public void q43_copyAndCompareKey() throws Exception {
        openKeyCheck();
        // the key number her app made at login ("number&its power") is drawn from far more than 20
        String made = CoService.getInstance().getUidLookup().getUserDataPrefs().getSafeChatSameKey(10001);
        assertTrue(made, Integer.parseInt(made.split("&")[0]) >= 20);
        host.longPress(R.id.tvKeyCode);
        host.clickDialog("Copy");
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        String key = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(key, key.matches("[0-9a-f]{32}"));
        host.longPress(R.id.tvKeyCode);
        host.clickDialog("Compare with the clipboard");
        assertEquals("Safety code verified", host.toast());
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "0123456789abcdef0123456789abcdef"));
        host.longPress(R.id.tvKeyCode);
        host.clickDialog("Compare with the clipboard");
        assertEquals("Safety code check failed", host.toast());
    }

    /** Q30: burn after reading is offered with Bob, who shares Alice's enterprise (not with Carol): on, the bar says so; off again. */
    @Test
    public void q30_burnAfterReadingWithColleague() {
        openChatWithBob();
        host.tap(host.view(R.id.input_bar).findViewById(R.id.tool));
        host.awaitTexts("Burn after reading");
        host.clickRow("Burn after reading");
        assertTrue(host.view(R.id.snapchatSettingsTv).isShown());
        host.await("hint bar", () -> host.texts().stream().anyMatch(t -> t.endsWith("The message was destroyed")));
        host.tap(host.view(R.id.input_bar).findViewById(R.id.tool));
        host.awaitTexts("Burn after reading");
        host.clickRow("Burn after reading");
        assertFalse(host.view(R.id.snapchatSettingsTv).isShown());
        host.back(); // the tool panel closes
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.await(SafeChatActivity.class);
        host.runFor(1000);
        host.tap(host.view(R.id.input_bar).findViewById(R.id.tool));
        host.runFor(500);
        assertFalse(host.texts().contains("Burn after reading"));
    }

    /**
     * Q30: burn-after-reading messages (5 seconds) destroy themselves once read: Alice's when Bob's phone reads it
     * (the server then holds it no more), Bob's in Alice's chat when she taps it open.
     */
    @Test
    public void q30_destroyedAfterReading() throws Exception {
        openChatWithBob();
        host.tap(host.view(R.id.input_bar).findViewById(R.id.tool));
        host.awaitTexts("Burn after reading");
        host.clickRow("Burn after reading");
        host.click(R.id.snapchatSettingsTv);
        host.clickDialog("5秒");
        host.awaitTexts("5秒");
        send("Burn this");
        stubserver.OtherDevice bob = new stubserver.OtherDevice(host.server, "8000002", "bob-phone", "Bob's phone");
        bob.sayPrivately("8000001", "Burn mine too", 5, RsaUtil::encryptWithPublicKey);
        host.awaitTexts("Burn this", "[Burn-after-reading message]");
        host.runFor(1100); // unread, it keeps
        host.await("delivered to Bob's phone", () -> bob.got(2186, 0) != 0);
        bob.readPrivately((cipher, json) -> { });
        host.await("no longer held for Bob", () -> host.server.peek("8000002", "private").isEmpty());
        View snap = host.textView("[Burn-after-reading message]");
        long t = SystemClock.uptimeMillis();
        snap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        snap.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        host.awaitTexts("Burn this", "Burn mine too");
        host.await("Bob told of her reading", () -> bob.got(2073, 0) != 0);
        host.await("both destroyed", () -> !host.texts().contains("Burn this") && !host.texts().contains("Burn mine too"));
    }
}
