package com.taltevan.jobs;

import com.taltevan.activity.ChatActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The chat screen: entering, sending, receiving, the long-press menu, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/jchat-logcat.txt"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void a61_sendText() {
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        com.taltevan.chatMsg.ChatMsgManager m = com.taltevan.core.MainApp.getInstance().getChatMsgManager();
        System.out.println("DBG key=" + m.getHashKey() + " name=" + m.getChatName());
        android.support.v7.widget.Toolbar tb = (android.support.v7.widget.Toolbar) host.view(R.id.toolbar);
        System.out.println("DBG title=" + tb.getTitle() + " children=" + tb.getChildCount());
        for (int i = 0; i < tb.getChildCount(); i++) { android.view.View c = tb.getChildAt(i); System.out.println("DBG child " + c + " " + c.getVisibility() + " " + c.getWidth() + "x" + c.getHeight() + " shown=" + c.isShown()); }
        host.runFor(3000); host.show("chat0");
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) host.view(R.id.rec_pull_list);
        System.out.println("DBG groups=" + lv.getExpandableListAdapter().getGroupCount() + " children=" + lv.getChildCount() + " list=" + m.getCurrentMsgList() + " same=" + (m.getCurrentMsgList() == ((com.taltevan.adapter.MsgAdapter) lv.getExpandableListAdapter()).getMsgCollection()) + " lvshown=" + lv.isShown() + " h=" + lv.getHeight() + " kids0=" + lv.getExpandableListAdapter().getChildrenCount(0) + " exp=" + lv.isGroupExpanded(0) + " row0=" + lv.getChildAt(0));
        com.taltevan.viewData.MsgViewData d = (com.taltevan.viewData.MsgViewData) lv.getExpandableListAdapter().getChild(0, 0);
        System.out.println("DBG msg type=" + d.getMsgType() + " flag=" + d.getFlag() + " special=" + d.hasSpecialStatus() + " out=" + d.isOutgoing() + " text=" + d.getPlainText() + " id=" + d.getMsgId());
        host.awaitTexts("Are we still on for Saturday?");
        host.show("chat");
        host.type(R.id.edit_msg, "Yes, nine o'clock");
        host.click(R.id.msg_send);
        host.awaitTexts("Yes, nine o'clock");
        host.show("sent");
    }
}
