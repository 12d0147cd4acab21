/*
 * Tests the manage screen of channel 30001 as its owner Alice. setUp walks from her channel detail
 * through the manager row and waits for the channel name, so every test starts on that screen.
 * Each test taps a row, answers its dialog or the link page, and checks the result in room 30001
 * on the fake server (name, publicType, link) and on screen. Dissolving the channel is confirmed
 * by the room's name going null.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.ChannelManagerActivity;
import com.taltevan.activity.GroupUrlActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The channel owner's management screen (ChannelManagerActivity), reached from the detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelManagerTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ActivitySwitcher.openChannelDetail(host.logIn("8000001", "alice123"), "8/30001");
        host.await(ChannelDetailActivity.class);
        host.awaitTexts("Company news", "4 people");
        // The manager row appears only for the owner and may show after the texts, so it is
        // awaited before the tap.
        host.await("manager row", () -> host.view(R.id.cvChannelManager).getVisibility() == View.VISIBLE);
        host.click(R.id.cvChannelManager);
        host.await(ChannelManagerActivity.class);
        host.awaitTexts("Company news");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void a46_renameChannel() {
        host.click(R.id.cvModifyName);
        host.typeDialog("Company board");
        host.clickDialog(host.app.getString(R.string.confirm));
        host.awaitTexts("Company board");
        // The new name must be stored on the server, not only shown on screen.
        assertEquals("Company board", host.server.peekRoom(30001, "name"));
    }

    @Test
    public void a46_emptyNameRefused() {
        host.click(R.id.cvModifyName);
        host.typeDialog("");
        host.clickDialog(host.app.getString(R.string.confirm));
        // An empty name is refused with the empty-input toast, and the server keeps the old name.
        assertEquals(host.app.getString(R.string.empty_input), host.toast());
        assertEquals("Company news", host.server.peekRoom(30001, "name"));
    }

    @Test
    public void a47_headOpensPreviewToEdit() {
        host.click(R.id.cvChannelHead);
        host.await(HeadPhotoPreviewActivity.class);
    }

    @Test
    public void a48_openInfoSaved() {
        host.click(R.id.cvOpenInfo);
        host.clickDialog(host.app.getString(R.string.not_open));
        // The server's public type is checked first; the screen's not-open text is awaited after
        // it.
        host.await("not public", () -> "2".equals(host.server.peekRoom(30001, "publicType")));
        host.awaitTexts(host.app.getString(R.string.channel_not_open));
    }

    @Test
    public void a49_linkOpensLinkPage() {
        host.click(R.id.cvChannelUrl);
        host.await(GroupUrlActivity.class);
    }

    /** G16: the channel's link is shown, edited and saved through the channel request. */
    @Test
    public void g16_editChannelLink() {
        // Before any edit the manager screen shows a link built from the channel ID.
        host.awaitTexts("chat.example/channel/30001");
        host.click(R.id.cvChannelUrl);
        host.await(GroupUrlActivity.class);
        host.awaitTexts("30001", host.app.getString(R.string.channel_url));
        // The typed text becomes the link's last part, and the first menu item saves it.
        host.type(R.id.et_group_url, "news2026");
        host.menu(R.id.item_first);
        host.await("saved", () -> "news2026".equals(host.server.peekRoom(30001, "link")));
        // Saving returns to the manager screen, which must then show the new link.
        host.await(ChannelManagerActivity.class);
        host.awaitTexts("chat.example/channel/news2026");
    }

    @Test
    public void a52_dismissChannel() {
        host.click(R.id.tv_close_channel);
        // The confirm dialog names the channel and says that its messages go too.
        assertTrue(host.dialogTexts().contains("You will leave the channel Company news Dissolve the channel and delete its messages"));
        host.clickDialog(host.app.getString(R.string.confirm));
        // The room's name turning null on the server marks the channel as gone.
        host.await("dissolved", () -> host.server.peekRoom(30001, "name") == null);
    }
}
