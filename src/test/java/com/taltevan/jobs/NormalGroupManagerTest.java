package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.taltevan.activity.ChannelGroupActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
import com.taltevan.core.CoService;
import com.taltevan.host.AppHost;
import com.taltevan.objects.Group;
import com.taltevan.widget.CommonViewRL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/**
 * The owner's management page of a group (G112-G123; the head row G114 is in HeadPhotoTest, the
 * transfer of G121 in GroupMemberTest#g13_transferHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NormalGroupManagerTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        host.awaitTexts("Group link");
        openManager();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openManager() {
        host.click(R.id.cvGroupManager);
        host.await(NormalGroupManagerActivity.class);
        host.awaitTexts("Weekend hikers", string(R.string.allow_anyone));
    }

    /** Leaves the page and opens it again, so it shows what the server keeps. */
    private void reopen() {
        host.current().finish();
        host.await(NorGroupInfoActivity.class);
        openManager();
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    private boolean checked(int id) {
        return ((CommonViewRL) host.view(id)).isChecked();
    }

    /** The value of key in the settings the server keeps for Weekend hikers, -1 while there is none. */
    private int setting(String key) {
        String json = host.server.peekRoom(20001, "settings");
        try {
            return json.isEmpty() ? -1 : new org.json.JSONObject(json).optInt(key, -1);
        } catch (org.json.JSONException e) {
            throw new AssertionError(json, e);
        }
    }

    /** G112: the page shows the group's current settings. */
    @Test
    public void g112_settingsShown() {
        host.awaitTexts(string(R.string.open_for_outside), string(R.string.anyone_can_join), "chat.example/group/g20001");
        assertEquals(View.VISIBLE, host.view(R.id.cvTransferHost).getVisibility());
    }

    /** G113: renaming; an empty name is refused. */
    @Test
    public void g113_rename() {
        host.click(R.id.cvModifyName);
        host.typeDialog("");
        host.clickDialog(string(R.string.confirm));
        assertEquals(string(R.string.empty_input), host.toast());
        host.typeDialog("Hill walkers");
        host.clickDialog(string(R.string.confirm));
        host.await("renamed", () -> "Hill walkers".equals(host.server.peekRoom(20001, "name")));
        host.awaitTexts("Hill walkers");
    }

    /** G115: join verification. */
    @Test
    public void g115_joinVerification() {
        host.click(R.id.cvEnterGroupCheck);
        host.clickDialog(string(R.string.need_id_verify_to_enter));
        host.await("verify", () -> "1".equals(host.server.peekRoom(20001, "verifyMode")));
        host.awaitTexts(string(R.string.need_id_verify_to_enter));
    }

    /** G117: the history new members see, kept by the server (the third choice, 2). */
    @Test
    public void g117_historyRange() {
        host.click(R.id.cvHistoryRange);
        host.clickDialog("Last week");
        host.await("kept by the server", () -> setting("histmsg_visible_num") == 2);
        reopen();
        host.awaitTexts("Last week");
    }

    /** G118: group info not open to outsiders. */
    @Test
    public void g118_openInfo() {
        host.click(R.id.cvOpenGroupInfo);
        host.clickDialog(string(R.string.not_open));
        host.await("not public", () -> "2".equals(host.server.peekRoom(20001, "publicType")));
        host.awaitTexts(string(R.string.only_by_invite_join));
    }

    /** G119: each switch is kept by the server (a switch on is 1 in the group's settings) and holds after the page is opened again. */
    @Test
    public void g119_switches() {
        boolean speak = checked(R.id.cvOnlyHostOrMangerCanSpeak);
        boolean privateChat = checked(R.id.cvPrivateChat);
        boolean remark = checked(R.id.cvRemarkInGroup);
        // each change is sent with the group's other settings as the app holds them, so one waits for the app to take
        // the server's answer before the next
        Group group = CoService.getInstance().getObjectManager().getGroup(20001);
        boolean blocked = group.isBlocked();
        host.click(R.id.cvOnlyHostOrMangerCanSpeak);
        host.await("speak kept", () -> group.isBlocked() != blocked && setting("lock_status") == (speak ? 0 : 1));
        boolean visible = group.isVisible();
        host.click(R.id.cvPrivateChat);
        host.await("private chat kept", () -> group.isVisible() != visible && setting("pri_chat") == (privateChat ? 0 : 1));
        boolean locked = group.isLocked();
        host.click(R.id.cvRemarkInGroup);
        host.await("all kept", () -> group.isLocked() != locked && setting("pri_remark") == (remark ? 0 : 1)
                && setting("pri_chat") == (privateChat ? 0 : 1) && setting("lock_status") == (speak ? 0 : 1));
        reopen();
        host.await("switches kept", () -> checked(R.id.cvOnlyHostOrMangerCanSpeak) != speak
                && checked(R.id.cvPrivateChat) != privateChat && checked(R.id.cvRemarkInGroup) != remark);
    }

    /** G120: with no channel linked, the channel row offers the owner's channels. */
    @Test
    public void g120_relatedChannel() {
        host.click(R.id.cvGroupChannel);
        host.await(ChannelGroupActivity.class);
    }

    /** G123: disbanding the group; the dialog names it in its title, its tags read as HTML. */
    @Test
    public void g123_disband() {
        host.click(R.id.tv_quit_and_disband);
        org.junit.Assert.assertTrue(host.dialogTexts().contains("You will leave the group Weekend hikers Dissolve the group and delete its messages"));
        host.clickDialog(string(R.string.confirm));
        host.await("disbanded", () -> host.server.peekRoom(20001, "name") == null);
    }
}
