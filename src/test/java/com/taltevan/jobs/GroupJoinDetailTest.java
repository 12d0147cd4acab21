package com.taltevan.jobs;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.taltevan.activity.AddNorGroupVerifyActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.GroupJoinDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.QRCodeScanActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;
import zxing.view.QRCodeScanView;

/** Carol scans the code of a group she is not in and joins it from its card (G04, G05). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupJoinDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000003", "carol123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Scans the group link's code (as the app draws its cards) and waits for the group's card. */
    private void scan(String link, String name) {
        host.await(MainActivity.class);
        host.menu(R.id.item_third);
        host.clickPopup("Scan a QR code");
        host.await(QRCodeScanActivity.class);
        QRCodeScanView scanner = (QRCodeScanView) host.view(R.id.scanView);
        assertTrue(scanner.decode(zxing.c.d.a(link, null, 80, 600, Color.WHITE, 1)));
        host.await(GroupJoinDetailActivity.class);
        host.awaitTexts(name);
    }

    /** G04: an open group is joined and its chat opens. */
    @Test
    public void g04_joinOpenGroup() {
        scan("http://chat.example/group/g20002", "Book club");
        host.click(R.id.joinBtn);
        host.await("joined", () -> host.server.peekRoom(20002, "members").contains("10003"));
        host.await(ChatActivity.class);
    }

    /** G05: a group that checks applications opens its application screen (sending it: AddNorGroupTest). */
    @Test
    public void g05_verifiedGroupAsksForApplication() {
        scan("http://chat.example/group/g20003", "Chess night");
        host.click(R.id.joinBtn);
        host.await(AddNorGroupVerifyActivity.class);
        host.awaitTexts("(20003)", "I am Carol");
    }
}
