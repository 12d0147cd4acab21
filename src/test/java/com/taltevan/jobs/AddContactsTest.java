package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;

import com.taltevan.activity.AddContactsActivity;
import com.taltevan.activity.FindFriendActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Adding contacts: the entry screen of the main "+" menu and the search for people (jobs A08-A10, A134, A135). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddContactsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the main screen: "+" menu, "Add contacts", the search row; searches text and waits for the row shown. */
    static void find(AppHost host, String text, String row) {
        host.menu(R.id.item_third);
        host.clickPopup("Add contacts");
        host.await(AddContactsActivity.class);
        host.clickText("Add contacts by search");
        host.await(FindFriendActivity.class);
        host.type(R.id.et_search, text);
        host.click(R.id.btn_search);
        host.awaitTexts(row);
    }

    @Test
    public void a08_a134_searchByKeyword() {
        host.logIn("8000002", "bob123");
        find(host, "dave", "Dave (8000004)");
    }

    @Test
    public void a134_nobodyFound() {
        host.logIn("8000002", "bob123");
        find(host, "zed", "Nobody found");
    }

    @Test
    public void a135_resultOpensProfile() {
        host.logIn("8000002", "bob123");
        find(host, "8000004", "Dave (8000004)");
        host.clickRow("Dave (8000004)");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Dave", "Ask me about the build", "Add to contacts");
    }

    /** Erin, whom Alice has never met, is found by part of her name, in capitals and by her ID; her row and profile carry her name. */
    @Test
    public void a134_a135_strangerFoundWithName() {
        host.logIn("8000001", "alice123");
        find(host, "ri", "Erin (8000005)");
        host.type(R.id.et_search, "ERIN");
        host.click(R.id.btn_search);
        host.awaitTexts("Erin (8000005)");
        host.type(R.id.et_search, "8000005");
        host.click(R.id.btn_search);
        host.awaitTexts("Erin (8000005)");
        host.clickRow("Erin (8000005)");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Erin", "Add to contacts");
    }

    /**
     * A10: without a company phone the staff rows are hidden. (A09, the "activate account" row, is
     * one of them: no line gives a member a company phone, UserViewData.setPhoneEnabled has no caller.)
     */
    @Test
    public void a10_staffRowsHidden() {
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_third);
        host.clickPopup("Add contacts");
        host.await(AddContactsActivity.class);
        host.awaitTexts("Add contacts by search");
        assertFalse(host.texts().contains("Staff apply"));
        assertFalse(host.view(R.id.cvStaffApply).isShown());
    }
}
