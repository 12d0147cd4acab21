/*
 * Checks a group's info page as Alice, who is the owner of Weekend hikers: what the page shows,
 * where each row leads and what its settings change. Results are read back from the screen, the
 * clipboard or the host's server. Every test reaches the page through openInfo, which goes through
 * Contacts, the group list, the group's chat and the chat's second menu item, so each test depends
 * on that whole path. openAndBack lets one test visit many rows in turn, because it returns to the
 * info page after each.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.ModifyCoGroupMaterialActivity;
import com.taltevan.activity.MsgReceiveSettingActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
import com.taltevan.activity.QRCodeDetailActivity;
import com.taltevan.activity.SearchChatMsgActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.webdisk.WebFileListActivity;
import com.taltevan.host.AppHost;
import com.taltevan.widget.CommonViewRL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** A group's info page and what its rows open (G97-G108). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NorGroupInfoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice opens the chat of group from her group list, then its info page. */
    private void openInfo(String group) {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts(group);
        host.clickText(group);
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        host.awaitTexts(group);
    }

    /**
     * Closes the opened screen with finish() rather than a back press, then waits for the info
     * page again so that the next call starts from it.
     */
    private void openAndBack(int row, Class<? extends android.app.Activity> screen) {
        host.click(row);
        host.await(screen);
        host.current().finish();
        host.await(NorGroupInfoActivity.class);
    }

    @Test
    public void g97_infoShown() {
        openInfo("Weekend hikers");
        host.awaitTexts("Group ID: 20001", "3 people", "No group description yet", "Group link", "chat.example/group/g20001");
        // The owner manages the group.
        assertEquals(android.view.View.VISIBLE, host.view(R.id.cvGroupManager).getVisibility());
        assertFalse("a member is offered Join group", host.texts().contains("Join group"));
        android.widget.GridView grid = (android.widget.GridView) host.view(R.id.gv_normal_group_member);
        // Three heads and, for the owner, the cell that invites more.
        host.await("member heads", () -> grid.getAdapter().getCount() == 4);
    }

    @Test
    public void g99_g100_g104_g105_rowsOpen() throws Exception {
        // Carol's file is sent to room 20001 before Alice logs in; its body "<gpx/>" is six bytes,
        // which is why the file list must read 6B.
        host.server.sendFile("carol", 1, 20001, "trail-map.gpx", "<gpx/>".getBytes("UTF-8"));
        openInfo("Weekend hikers");
        host.awaitTexts("Group link");
        openAndBack(R.id.iv_group_head, HeadPhotoPreviewActivity.class);
        openAndBack(R.id.rl_chat_image, ChatImageActivity.class);
        // G100: the group's files
        host.click(R.id.rl_webFile_list);
        host.await(WebFileListActivity.class);
        host.awaitTexts("trail-map.gpx", "6B  Not downloaded");
        // A back press is used here instead of openAndBack, because the file list's texts have to
        // be checked before leaving.
        host.back();
        host.await(NorGroupInfoActivity.class);
        openAndBack(R.id.rl_search_chat_msg, SearchChatMsgActivity.class);
        openAndBack(R.id.cvGroupMsgSetting, MsgReceiveSettingActivity.class);
        openAndBack(R.id.rl_group_material, ModifyCoGroupMaterialActivity.class);
        openAndBack(R.id.cvGroupManager, NormalGroupManagerActivity.class);
        openAndBack(R.id.cvQrCode, QRCodeDetailActivity.class);
        openAndBack(R.id.cvShareGroupCard, SelectMemberActivity.class);
    }

    @Test
    public void g92_messageReceiveMode() {
        openInfo("Weekend hikers");
        host.awaitTexts("Group link");
        host.click(R.id.cvGroupMsgSetting);
        host.await(MsgReceiveSettingActivity.class);
        // Choosing silent receive and going back must relabel the row with receive_not_remind; the
        // row's right-hand text is polled through await rather than read once.
        host.click(R.id.rb_receive_silent);
        host.back();
        host.await(NorGroupInfoActivity.class);
        CommonViewRL row = (CommonViewRL) host.view(R.id.cvGroupMsgSetting);
        host.await("choice shown", () -> host.app.getString(R.string.receive_not_remind).equals(row.getRightContent()));
    }

    @Test
    public void g101_linkCopied() {
        openInfo("Weekend hikers");
        host.awaitTexts("Group link");
        host.click(R.id.cvGroupUrl);
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chat.example/group/g20001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void g102_myRemark() {
        openInfo("Book club");
        host.awaitTexts("My group remark");
        host.click(R.id.cvMyGroupRemark);
        // Book club is used here; the remark Alice types is stored by the server in room 20002
        // under remark10001, the key the test reads.
        host.typeDialog("Ali");
        host.clickDialog("OK");
        host.await("remark saved", () -> "Ali".equals(host.server.peekRoom(20002, "remark10001")));
        host.awaitTexts("Ali");
    }

    @Test
    public void g103_pinChat() {
        openInfo("Weekend hikers");
        CommonViewRL pin = (CommonViewRL) host.view(R.id.cvTopSession);
        host.click(R.id.cvTopSession);
        // Two clicks check both directions: the switch must turn on, then off again.
        host.await("pinned", pin::isChecked);
        host.click(R.id.cvTopSession);
        host.await("unpinned", () -> !pin.isChecked());
    }

    @Test
    public void g106_clearHistory() {
        openInfo("Weekend hikers");
        host.click(R.id.cvDeleteAllMsg);
        host.clickDialog("Delete all");
        // Finishing the info page returns to the group's chat, where the message with this text is
        // expected to be gone.
        host.current().finish();
        host.await(ChatActivity.class);
        host.await("history cleared", () -> !host.texts().contains("The trail map is in the group files"));
    }

    @Test
    public void g107_exitGroup() {
        openInfo("Book club");
        // On the info page the first menu item leaves the group; member id 10001 must disappear
        // from room 20002's member list and the app must return to the group list.
        host.menu(R.id.item_first);
        host.clickDialog("Leave the group");
        host.await("left", () -> !host.server.peekRoom(20002, "members").contains("10001"));
        host.await(NormalGroupActivity.class);
    }

    @Test
    public void g108_report() {
        openInfo("Book club");
        host.awaitTexts("My group remark");
        // The second menu item of the info page opens the report screen.
        host.menu(R.id.item_second);
        host.await(com.taltevan.activity.reportViolation.ReportViolationActivity.class);
    }
}
