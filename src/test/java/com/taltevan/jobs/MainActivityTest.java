/*
 * Drives the logged-in main screen through a fresh AppHost per test, built in setUp and stopped in
 * tearDown, so no test sees another's state. Each test logs Alice in, then works the tabs, the
 * search box, the menu and home keys, a push handed to CoService or an installed older package,
 * and checks the texts, server values or activity state that follow. The helpers rows, searchRows
 * and tapSearchRow read the search result list in one shared order. tapSearchRow finds a text's
 * index with searchRows and uses it on the list from rows, so both must walk the children
 * identically.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.core.CoService;
import com.taltevan.host.AppHost;
import com.taltevan.objmgr.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The main screen: its tabs, the toolbar buttons, the menu key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void g48_tabsSwitch() {
        MainActivity main = host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Are we still on for Saturday?");
        host.clickText("Me");
        // Tab indices are asserted after each click: Me is index 3 and Contacts index 1, so a
        // change in tab order fails here.
        assertEquals(3, main.getCurrentTab());
        host.awaitTexts("Alice", "8000001");
        host.clickText("Contacts");
        host.awaitTexts("Friends", "Colleagues");
        assertEquals(1, main.getCurrentTab());
    }

    /** Friends are found under Contacts, groups under Group; a found friend opens the chat. */
    @Test
    public void g49_searchFindsFriendsAndGroups() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_second);
        host.type(R.id.search_input, "hik");
        host.runFor(200);
        // Tapping a section heading opens its matches. Group stays open when the text becomes bo,
        // while Bob under Contacts appears only after the Contacts heading is tapped.
        tapSearchRow("Group");
        assertEquals(Arrays.asList("Contacts", "Group", "Weekend hikers", "More groups", "Channel"), searchRows());
        host.type(R.id.search_input, "bo");
        host.runFor(200);
        assertEquals(Arrays.asList("Contacts", "Group", "Book club", "More groups", "Channel"), searchRows());
        tapSearchRow("Contacts");
        assertEquals(Arrays.asList("Contacts", "Bob", "More contacts", "Group", "Book club", "More groups", "Channel"), searchRows());
        tapSearchRow("Bob");
        host.await(ChatActivity.class);
    }

    /** The texts shown in the rows of the search results, in order. */
    private List<String> searchRows() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) {
            // Every view from rows() is a TextView with text, so the cast holds. A row with both a
            // tv_name and a name view adds two entries.
            out.add(((TextView) row).getText().toString());
        }
        return out;
    }

    private List<View> rows() {
        RecyclerView list = (RecyclerView) host.view(R.id.search_result_list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows label themselves with either tv_name or name, so both ids are tried. Hidden or
            // empty views are skipped so the list matches what the user sees.
            for (int id : new int[]{R.id.tv_name, R.id.name}) {
                View v = list.getChildAt(i).findViewById(id);
                if (v != null && v.isShown() && ((TextView) v).length() > 0) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    private void tapSearchRow(String text) {
        // The index from searchRows lines up with rows() because both walk the children in the
        // same order. A text that is not shown gives -1, and get then throws.
        View row = rows().get(searchRows().indexOf(text));
        // The label is not necessarily the click target, so parents are climbed to the first
        // clickable ancestor, which takes the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        host.tap(row);
    }

    @Test
    public void g52_menuKeyLogsOut() {
        MainActivity main = host.logIn("8000001", "alice123");
        // A key-up of KEYCODE_MENU is dispatched straight to the activity. The short run lets the
        // exit dialog appear before Exit is clicked.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.runFor(20);
        host.clickDialog("Exit");
        host.await("main closed", main::isFinishing);
    }

    /** Q118: a message push from the push provider shows Bob's name and text, one notice; the device token reaches the server. */
    @Test
    public void q118_messagePushShowsSenderAndText() {
        host.logIn("8000001", "alice123");
        // The msg extra is handed to CoService as a push payload. The lines below check the device
        // token stored under alice and the title and text of notification 12. The null lookups for
        // 8 and 2 confirm only one notice was shown.
        host.app.startService(new Intent(host.app, CoService.class).putExtra("msg", "0/10002:Lunch at noon?"));
        host.await("token kept", () -> host.server.peek("alice", "pushToken") != null);
        assertEquals(CoService.getInstance().getPushManager().getDeviceToken(), host.server.peek("alice", "pushToken"));
        Notification shown = DataHelper.getNotification(12, null);
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(DataHelper.getNotification(8, null) == null && DataHelper.getNotification(2, null) == null);
    }

    @Test
    public void g54_oldVersionUninstallOffered() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.duoyicc";
        // Registering a package of this name with the shadow package manager before login leads to
        // the uninstall prompt awaited below. runFor(1000) gives the check time to run after
        // login.
        shadowOf(host.app.getPackageManager()).installPackage(old);
        host.logIn("8000001", "alice123");
        host.runFor(1000);
        host.await("uninstall dialog", () -> host.dialogTexts().contains("Please uninstall the old version first"));
    }

    @Test
    public void g53_homeGoesBackground() {
        MainActivity main = host.logIn("8000001", "alice123");
        // The toolbar home item must move the task to the back without finishing the activity, and
        // both parts are asserted.
        host.menu(android.R.id.home);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
