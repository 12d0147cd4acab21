package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.EmoticonManagerActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The emoticon panel's settings, from Alice's chat with Bob. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmoticonTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the chat with Bob and its emoticon panel; returns the panel's tab strip. */
    private RecyclerView openPanel() {
        host.click(R.id.face);
        RecyclerView tabs = (RecyclerView) host.view(R.id.recycler_emotion_base);
        host.await("tabs", () -> tabs.getAdapter() != null);
        return tabs;
    }

    /** A133: the panel's settings turn the emoji tab on. */
    @Test
    public void a133_emojiTabSwitchedOn() {
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        assertEquals(2, openPanel().getAdapter().getItemCount());
        host.click(R.id.rl_image);
        host.await(EmoticonManagerActivity.class);
        host.awaitTexts("Show the emoji panel");
        host.click(R.id.cb_show_emoji);
        host.back();
        host.await(ChatActivity.class);
        assertEquals(3, openPanel().getAdapter().getItemCount());
    }
}
