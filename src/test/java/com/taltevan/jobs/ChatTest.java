package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.AtActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.GetNameCardActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.MsgExcerptActivity;
import com.taltevan.activity.MsgReadStateActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;
import com.taltevan.viewData.AtMentionViewData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        host.view(R.id.input_bar).findViewById(R.id.msg_send).performClick();
        host.runFor(20);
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

    @Test
    public void a61_sendText() {
        openBob();
        send("Yes, nine o'clock");
        host.awaitTexts("Yes, nine o'clock");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Yes, nine o'clock\n"));
        assertEquals("", ((TextView) host.view(R.id.edit_msg)).getText().toString());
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

    @Test
    public void a72_copyFromLongPressMenu() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Copy");
        assertEquals("Are we still on for Saturday?", clipboard());
        assertEquals("Message text copied", host.toast());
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

    @Test
    public void a73_forwardToAnotherChat() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("Forward");
        host.await(SelectMemberActivity.class);
        host.clickRow("Friends");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.clickText("OK(1)");
        host.clickDialog("OK");
        host.await("Carol has it", () -> host.server.peekChat("carol", 0, 10001).contains("Are we still on for Saturday?\n"));
    }

    @Test
    public void a77_whoHasRead() {
        openBob();
        send("Did you read this?");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("Did you read this?\n"));
        menuOf("Did you read this?", "Who has read it");
        host.await("answer", () -> host.dialogTexts().contains("Not read yet"));
    }

    @Test
    public void a80_multiSelect() {
        openBob();
        host.longClickText("Are we still on for Saturday?");
        host.clickDialog("More");
        host.awaitTexts("Forward", "Copy", "Quote", "Delete");
        host.clickText("Copy");
        assertEquals("Message text copied", host.toast());
        assertEquals("Are we still on for Saturday?", clipboard());
        host.awaitTexts("Hold to talk", "Send");
    }

    @Test
    public void a71_infoScreens() {
        openBob();
        host.menu(R.id.item_second);
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob", "Reading, always reading");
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
        faces.getChildAt(0).performClick();
        host.view(R.id.input_bar).findViewById(R.id.msg_send).performClick();
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).endsWith("[Picture]\n"));
        // the row shows the face as an image over its tag
        host.awaitTexts("@!#1&#01#!@");
        TextView row = host.textView("@!#1&#01#!@");
        host.await("face shown", () -> row.getText() instanceof Spanned
                && ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length == 1);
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
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("{\"uid\":10003,\"name\":\"Carol\"}"));
    }

    /** G89: a double tap on a text message shows it on its own page; back returns to the chat. */
    @Test
    public void g89_doubleTapShowsExcerpt() {
        openBob();
        TextView row = host.textView("Are we still on for Saturday?");
        row.performClick();
        host.runFor(50);
        row.performClick();
        host.await(MsgExcerptActivity.class);
        assertEquals("Are we still on for Saturday?", ((TextView) host.view(R.id.tv_excerpt)).getText().toString());
        host.back();
        host.await(ChatActivity.class);
    }

    /** G91: in a group, who has not read Alice's message yet is listed on its own page. */
    @Test
    public void g91_groupReadState() {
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
    }

    /** A20: typing "@" in a group chat offers its members; the one picked is mentioned. */
    @Test
    public void a20_mentionMember() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        EditText edit = (EditText) host.view(R.id.edit_msg);
        edit.setText("Hi ");
        edit.setSelection(3);
        edit.getText().insert(3, "@");
        host.await(AtActivity.class);
        host.awaitTexts("All members", "Bob", "Carol");
        assertFalse(host.texts().contains("Alice"));
        host.clickRow("Carol");
        host.click(R.id.btn_at_confirm);
        host.await(ChatActivity.class);
        // the typed "@" gives way to Carol's mention (drawn as her name)
        host.await("mentioned", () -> edit.getText().toString().equals("Hi " + AtMentionViewData.wrapMention("0/10003")));
    }
}
