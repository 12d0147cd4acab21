package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.taltevan.activity.SafeChatActivity;
import com.taltevan.activity.SafeChatHomeActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;
import com.taltevan.misc.RsaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import im.taltevan.R;

/** The private (end-to-end encrypted) chat with Bob, whose phone has uploaded its key. */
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

    /** Alice sends Bob a private message, then goes back to the private chat list. */
    private void sendAndLeave(String text) {
        openChatWithBob();
        host.type(R.id.edit_msg, text);
        host.click(R.id.msg_send);
        host.awaitTexts(text);
        host.back();
        host.await(SafeChatHomeActivity.class);
    }

    @Test
    public void q19_privateChatsListed() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("No private chats yet");
        host.clickText("Start a private chat");
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(SafeChatActivity.class);
        host.type(R.id.edit_msg, "See you at six");
        host.click(R.id.msg_send);
        host.back();
        host.await(SafeChatHomeActivity.class);
        host.awaitTexts("Bob", "See you at six");
        assertFalse(host.texts().contains("No private chats yet"));
    }

    @Test
    public void q20_startPrivateChat() {
        openChatWithBob();
        host.awaitTexts("Bob", "Messages in this chat are end-to-end encrypted");
    }

    @Test
    public void q21_openChatFromList() {
        sendAndLeave("See you at six");
        host.clickText("See you at six");
        host.await(SafeChatActivity.class);
        host.awaitTexts("Bob", "See you at six");
    }

    @Test
    public void q22_pinAndRemoveChat() {
        sendAndLeave("See you at six");
        host.longClickText("See you at six");
        host.clickDialog("Pin to top");
        host.await("pinned on the server", () -> "0/10002".equals(host.server.peek("8000001", "pinned")));
        host.longClickText("See you at six");
        host.clickDialog("Remove");
        host.clickDialog("Delete all");
        host.awaitTexts("No private chats yet");
    }

    @Test
    public void q25_sendText() {
        openChatWithBob();
        host.type(R.id.edit_msg, "Only for you");
        host.click(R.id.msg_send);
        host.await("message held for Bob's phone", () -> heldForBob().contains("Only for you"));
        host.awaitTexts("Only for you");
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
        host.type(R.id.edit_msg, "Hello Carol");
        host.click(R.id.msg_send);
        host.await("refusal", () -> host.toast() != null && host.toast().contains("key"));
        assertTrue(host.texts().contains("Hello Carol"));
    }
}
