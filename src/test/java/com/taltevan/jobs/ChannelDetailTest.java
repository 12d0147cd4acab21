/*
 * Drives the detail screen of channel 30001 through an AppHost that setUp builds fresh for each
 * test and tearDown stops. Every test starts with openDetail, which logs in and waits until the
 * screen shows the channel's name, ID and head count. A test then either taps a row and waits for
 * the screen it leads to, or checks state the screen changes: the clipboard and latest toast, the
 * pin switch, the chat manager's message list for "8/30001", and room 30001 on the fake server.
 * Alice (8000001) owns the channel and gets the manager row, Bob (8000002) does not, and most
 * tests run as Bob.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelActivity;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChannelMemberActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.ModifyCoGroupMaterialActivity;
import com.taltevan.activity.MsgReceiveSettingActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.activity.webdisk.WebFileListActivity;
import com.taltevan.chatMsg.MsgIdGenerator;
import com.taltevan.core.CoService;
import com.taltevan.host.AppHost;
import com.taltevan.widget.CommonViewRL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import im.taltevan.R;

/** The channel detail screen: what it shows and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelDetailTest {
    /**
     * Replaced in every setUp, so no screen or server state carries from one test to the next;
     * JUnit runs tearDown's stop even after a failed assertion.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs in and opens the detail of "Company news" (owned by Alice), once it is filled. */
    private void openDetail(String account, String password) {
        // The second argument is the channel key that a38 also passes to the chat manager; 30001
        // is the ID the screen then prints.
        ActivitySwitcher.openChannelDetail(host.logIn(account, password), "8/30001");
        host.await(ChannelDetailActivity.class);
        // Waiting for all three texts rather than only the activity means callers start after the
        // server's data has filled the screen; "4 people" matches the four members the member
        // tests list.
        host.awaitTexts("Company news", "Channel ID: 30001", "4 people");
    }

    /**
     * Taps the view and then waits for the given screen, so a test that ends with this call checks
     * only that the tap navigates.
     */
    private void clickAndAwait(int id, Class<? extends android.app.Activity> screen) {
        host.click(id);
        host.await(screen);
    }

    @Test
    public void a27_detailFilledFromServer() {
        openDetail("8000001", "alice123");
        // Alice owns the channel, so the manager row must turn visible; awaiting it lets it appear
        // later than the texts openDetail waited for.
        host.await("manager row", () -> host.view(R.id.cvChannelManager).getVisibility() == View.VISIBLE);
        host.show("ChannelDetail");
    }

    @Test
    public void a27_memberSeesNoManagerRow() {
        openDetail("8000002", "bob123");
        // The host runs for a while before the check, so a late update that showed the row would
        // already have happened; asserting at once could pass too early.
        host.runFor(500);
        assertEquals(View.GONE, host.view(R.id.cvChannelManager).getVisibility());
    }

    @Test
    public void a28_headOpensPreview() {
        openDetail("8000001", "alice123");
        clickAndAwait(R.id.iv_channel_head, HeadPhotoPreviewActivity.class);
    }

    /** A28: the channel's blue head, tapped on its detail, is shown large. */
    @Test
    public void a28_headShownLarge() {
        // Uploads a solid blue picture and makes it the channel's head before login, so the
        // preview has a known colour to look for.
        host.server.setHead(30001, host.server.putFile("news.png", ImagePreviewTest.png(Color.BLUE)));
        openDetail("8000001", "alice123");
        clickAndAwait(R.id.iv_channel_head, HeadPhotoPreviewActivity.class);
        // The large image loads after the preview opens, so the colour check is awaited instead of
        // asserted.
        host.await("head shown", () -> HeadPhotoTest.shows((ImageView) host.shownView(R.id.image), Color.BLUE));
    }

    @Test
    public void a30_membersAndAddMember() {
        openDetail("8000001", "alice123");
        // Opens the member list and comes back first, then uses the detail's member grid, whose
        // last cell leads to member selection.
        clickAndAwait(R.id.rl_channel_member_info, ChannelMemberActivity.class);
        host.back();
        host.await(ChannelDetailActivity.class);
        android.widget.GridView grid = (android.widget.GridView) host.view(R.id.gv_channel_member);
        // A count above one means the grid holds at least one member plus its last cell; reading
        // the count earlier could find an empty adapter.
        host.await("member cells", () -> grid.getAdapter().getCount() > 1);
        // With n cells the last one is at index n - 1, for example 4 at a count of 5.
        int last = grid.getAdapter().getCount() - 1;
        host.clickRow(grid.getChildAt(last));
        host.await(SelectMemberActivity.class);
    }

    @Test
    public void a31_chatImagesOpen() {
        openDetail("8000002", "bob123");
        clickAndAwait(R.id.rl_chat_image, ChatImageActivity.class);
    }

    /** A32: the channel's files: it has none, and its web disk says so. */
    @Test
    public void a32_filesOpen() {
        openDetail("8000002", "bob123");
        clickAndAwait(R.id.rl_webFile_list, WebFileListActivity.class);
        host.awaitTexts("Web disk", "No files");
    }

    @Test
    public void a33_searchChatOpens() {
        openDetail("8000002", "bob123");
        clickAndAwait(R.id.rl_search_chat_msg, SearchChatMsgActivity.class);
    }

    @Test
    public void a34_linkCopied() {
        openDetail("8000002", "bob123");
        host.click(R.id.cvChannelUrl);
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the clip's first item is read, and its text must carry the channel ID.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("30001"));
        // The expected toast comes from the app's string resource, so the check does not depend on
        // the wording of any one language.
        assertEquals(host.app.getString(R.string.has_been_copied_to_board), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a35_pinToTop() {
        openDetail("8000002", "bob123");
        CommonViewRL top = (CommonViewRL) host.view(R.id.cvTopSession);
        host.click(R.id.cvTopSession);
        // Each tap flips the switch; waiting for the checked state between taps keeps the second
        // tap from landing before the first has taken effect.
        host.await("pinned", top::isChecked);
        host.click(R.id.cvTopSession);
        host.await("unpinned", () -> !top.isChecked());
    }

    @Test
    public void a36_materialOpensEditor() {
        openDetail("8000001", "alice123");
        clickAndAwait(R.id.rl_channel_material, ModifyCoGroupMaterialActivity.class);
    }

    @Test
    public void a37_messageSettingOpens() {
        openDetail("8000002", "bob123");
        clickAndAwait(R.id.cvChannelMsgSetting, MsgReceiveSettingActivity.class);
    }

    @Test
    public void a38_deleteAllMessages() {
        openDetail("8000002", "bob123");
        MsgIdGenerator chats = CoService.getInstance().getChatMsgManager();
        // The channel starts with exactly one message; waiting for it keeps the later zero count
        // from passing on a list that never loaded.
        host.await("the channel's message", () -> chats.getChatList("8/30001").size() == 1);
        host.click(R.id.cvDeleteAllMsg);
        host.clickDialog(host.app.getString(R.string.delete_all));
        host.await("history cleared", () -> chats.getChatList("8/30001").size() == 0);
    }

    @Test
    public void a39_exitChannel() {
        openDetail("8000002", "bob123");
        host.menu(R.id.item_first);
        host.clickDialog(host.app.getString(R.string.exit_channel));
        host.await(ChannelActivity.class);
        // Bob is 10002 in the room's member list; leaving is checked on the server after the app
        // has returned to the channel list.
        host.await("left", () -> !host.server.peekRoom(30001, "members").contains("10002"));
        // The channel list, now on screen, must no longer name the channel.
        assertFalse(host.texts().contains("Company news"));
    }

    @Test
    public void a40_reportOpens() {
        openDetail("8000002", "bob123");
        // The detail's second menu item leads to the report screen, and a39 leaves through the
        // first.
        host.menu(R.id.item_second);
        host.await(ReportViolationActivity.class);
    }
}
