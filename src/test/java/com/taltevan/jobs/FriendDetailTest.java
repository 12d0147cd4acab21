package com.taltevan.jobs;

import android.widget.ExpandableListView;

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

/** The profile of a contact and what it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs in as Alice and opens a friend's profile from the contact list. */
    private FriendDetailActivity openFriend(String name) {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        ExpandableListView friends = (ExpandableListView) host.view(R.id.friend_pull_rec);
        host.await("friend groups", () -> friends.getExpandableListAdapter().getGroupCount() == 2);
        friends.expandGroup(0);
        friends.expandGroup(1);
        host.awaitTexts(name);
        host.clickRow(name);
        return host.await(FriendDetailActivity.class);
    }

    @Test
    public void a137_profileShown() {
        openFriend("Bob");
        host.show("FriendDetail");
        host.awaitTexts("Bob", "8000002", "Reading, always reading");
    }
}
