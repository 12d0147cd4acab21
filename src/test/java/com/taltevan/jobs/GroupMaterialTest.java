package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.GroupUrlActivity;
import com.taltevan.activity.ModifyCoGroupMaterialActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The owner edits the group's description (G76, G77) and its link (G15) from the info page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupMaterialTest {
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
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** G76, G77: the empty description shows its placeholder; the edited one is saved, then shown. */
    @Test
    public void g76_g77_editDescription() {
        host.click(R.id.rl_group_material);
        host.await(ModifyCoGroupMaterialActivity.class);
        host.awaitTexts(string(R.string.no_group_material_for_moment));
        host.menu(R.id.item_first);
        host.type(R.id.et_material, "Meet at the station, 8:00");
        host.menu(R.id.item_first);
        assertEquals(string(R.string.save_success), host.toast());
        host.await("saved", () -> "Meet at the station, 8:00".equals(host.server.peekRoom(20001, "notice")));
        host.await(NorGroupInfoActivity.class);
        host.awaitTexts("Meet at the station, 8:00");
        host.click(R.id.rl_group_material);
        host.await(ModifyCoGroupMaterialActivity.class);
        host.awaitTexts("Meet at the station, 8:00");
    }

    /** G76: the group's info reaching the open editor (Carol writes in the group) keeps its description shown. */
    @Test
    public void g76_infoUpdateWhileOpen() {
        host.click(R.id.rl_group_material);
        host.await(ModifyCoGroupMaterialActivity.class);
        host.server.say("carol", 1, 20001, "Bring water");
        host.runFor(2000);
        host.awaitTexts(string(R.string.no_group_material_for_moment));
    }

    /** G77: leaving the editor with changes asks first. */
    @Test
    public void g77_backWithChangesAsks() {
        host.click(R.id.rl_group_material);
        host.await(ModifyCoGroupMaterialActivity.class);
        host.menu(R.id.item_first);
        host.type(R.id.et_material, "Draft");
        host.menu(android.R.id.home);
        host.clickDialog(string(R.string.confirm));
        host.await(NorGroupInfoActivity.class);
        assertEquals("", host.server.peekRoom(20001, "notice"));
    }

    /** G15, G116: the manager's link row opens the editor; a new link key is saved, a bad one is refused on the spot. */
    @Test
    public void g15_g116_editGroupLink() {
        host.click(R.id.cvGroupManager);
        host.await(NormalGroupManagerActivity.class);
        host.awaitTexts("chat.example/group/g20001");
        host.click(R.id.cvGroupUrl);
        host.await(GroupUrlActivity.class);
        host.awaitTexts("g20001");
        host.type(R.id.et_group_url, "ab");
        host.menu(R.id.item_first);
        assertEquals(string(R.string.group_url_not_fit), host.toast());
        host.type(R.id.et_group_url, "hikers2026");
        host.menu(R.id.item_first);
        host.await("saved", () -> "hikers2026".equals(host.server.peekRoom(20001, "link")));
        host.await(NormalGroupManagerActivity.class);
        // the link comes back as the app shows it, not cut short
        assertTrue(host.texts().contains("chat.example/group/hikers2026"));
    }
}
