/*
 * Tests the list of Alice's groups, reached from Contacts: opening a group's chat, searching the
 * list, and seeing a newly created group after coming back. Searches are checked through rowOf,
 * which finds a row in the result RecyclerView by its text. Each search requires both a match and
 * a non-match, so the test knows the filter has actually been applied.
 */
package com.taltevan.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltevan.activity.ChatActivity;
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

/** The list of my groups: sections, search, join and create (G109, G110, Q93, Q94; the menu's join: AddNorGroupTest, its create: SelectMemberTest and CreateNormalGroupTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NormalGroupTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openGroups() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers", "Book club");
    }

    /** G109, Q93. */
    @Test
    public void g109_groupsListedAndOpenChat() {
        openGroups();
        host.clickText("Book club");
        host.await(ChatActivity.class);
        host.awaitTexts("Book club");
    }

    /** The row of the result list that shows text. */
    private static View rowOf(RecyclerView list, String text) {
        // Only children currently attached to the RecyclerView are scanned, so a matching row that
        // is scrolled out of view is not found. In that case null is returned, as it is when no
        // row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // With FIND_VIEWS_WITH_TEXT the match is a case-insensitive contains on each
            // TextView's text, so a row showing a longer name that holds text also counts.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** G110, Q94: a search lists the matching group, which opens its chat. */
    @Test
    public void g110_searchGroups() {
        openGroups();
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "hik");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        host.await("found", () -> rowOf(results, "Weekend hikers") != null && rowOf(results, "Book club") == null);
        // rowOf is called again because the row found inside the await condition is not kept.
        host.tap(rowOf(results, "Weekend hikers"));
        host.await(ChatActivity.class);
        host.awaitTexts("Weekend hikers");
    }

    /** Q93, Q94: back from other screens, a group made meanwhile is listed and a search shows its results. */
    @Test
    public void q93_listAndSearchAfterOtherScreens() {
        openGroups();
        host.menu(R.id.item_second);
        host.clickPopup(host.app.getString(R.string.create_group));
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        // Ticking Bob makes the button read OK(1), the count of chosen members.
        host.clickText("OK(1)");
        host.await(CreateNormalGroupActivity.class);
        host.type(R.id.et_create_group_name, "Trail runners");
        host.menu(R.id.item_first);
        host.await(NorGroupInfoActivity.class);
        // Saving the new group opens its info page; two back presses return through the create
        // screen to the group list, which must then list Trail runners as well.
        host.back();
        host.await(CreateNormalGroupActivity.class);
        host.back();
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Trail runners", "Weekend hikers", "Book club");
        host.menu(R.id.item_first);
        host.type(R.id.search_input, "hik");
        RecyclerView results = (RecyclerView) host.view(R.id.search_result_list);
        host.await("found", () -> rowOf(results, "Weekend hikers") != null && rowOf(results, "Book club") == null);
    }
}
