/*
 * Tests the screen for creating a group, reached from Alice's group list with Bob already picked.
 * setUp does the whole path: log in, open the group list from Contacts, choose create from the
 * popup behind the second menu item, tick Bob and confirm. Each test then starts on
 * CreateNormalGroupActivity and checks name validation or the settings that reach the server.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import com.taltevan.activity.CreateNormalGroupActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Alice creates a group with Bob from her group list's menu (A120, A121, Q99, G111, Q95). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateNormalGroupTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.menu(R.id.item_second);
        // Matches the popup entry by its localized string, so the test follows the resource text
        // rather than a fixed label.
        host.clickPopup(string(R.string.create_group));
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        // The confirm button's label carries the number of members picked, one here.
        host.clickText("OK(1)");
        host.await(CreateNormalGroupActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** Q59, A120: without a name nothing is sent; with one the group is made with the friend picked, and its info page opens. */
    @Test
    public void q59_a120_createGroup() {
        // The first menu item is the create action. With the name still empty, it only shows a
        // toast and stays on this screen.
        host.menu(R.id.item_first);
        assertEquals(string(R.string.please_input_group_name), host.toast());
        host.type(R.id.et_create_group_name, "Trail runners");
        host.menu(R.id.item_first);
        host.await(NorGroupInfoActivity.class);
        // "2 people" counts Alice, the creator, plus Bob.
        host.awaitTexts("Trail runners", "2 people");
    }

    /** A121: join check and visibility chosen before creating go to the server with the group. */
    @Test
    public void a121_settingsBeforeCreate() {
        host.type(R.id.et_create_group_name, "Trail runners");
        host.click(R.id.rl_enter_group_check);
        host.clickDialog(string(R.string.need_id_verify_to_enter));
        host.awaitTexts(string(R.string.need_id_verify_to_enter));
        host.click(R.id.groupOpenPropertyRl);
        host.clickDialog(string(R.string.not_open_and_nobody_can_search));
        host.awaitTexts(string(R.string.not_open));
        host.menu(R.id.item_first);
        host.await(NorGroupInfoActivity.class);
        // Reads the new group's id from the info page text that starts with "Group ID: ". If
        // several match, the last one wins, and if none match, parseInt fails on null and the test
        // errors.
        String id = null;
        for (String t : host.texts()) {
            if (t.startsWith("Group ID: ")) {
                id = t.substring("Group ID: ".length());
            }
        }
        int gid = Integer.parseInt(id);
        // Reads the server's room record to confirm that the join-check and visibility choices
        // made before creating were sent with the group.
        assertEquals("1", host.server.peekRoom(gid, "verifyMode"));
        assertEquals("2", host.server.peekRoom(gid, "publicType"));
    }
}
