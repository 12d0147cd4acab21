package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatPhotoPreviewViewActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.chatMsg.ChatMsgListener;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.objects.other.QRCode.QRCodeData;
import com.taltevan.viewData.MsgViewData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import im.taltevan.R;

/** A chat's picture full screen (A99) and its long-press menu (A101, G129). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatPhotoPreviewTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Whether the chat shows a picture message whose sending is over. */
    private static boolean pictureDone() {
        ChatMsgListener list = MainApp.getInstance().getChatMsgManager().getCurrentMsgList();
        for (int i = 0; list != null && i < list.getGroupCount(); i++) {
            for (int j = 0; list.getGroup(i) != null && j < list.getGroup(i).getCount(); j++) {
                MsgViewData msg = list.getGroup(i).getItemAt(j);
                if (!msg.getFileNames().isEmpty() && msg.getSendState() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Alice sends her red photo, the original, to Bob and taps it in the chat; the preview shows it. */
    private ViewPager openSentPicture() throws Exception {
        return openSentPicture(null);
    }

    /** As openSentPicture, the photo being this picture when there is one. */
    private ViewPager openSentPicture(Bitmap picture) throws Exception {
        String path = host.addPhoto("Camera", "red.png", Color.RED);
        if (picture != null) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        int corner = picture == null ? Color.RED : picture.getPixel(1, 1);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.rl_original_photo);
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        host.await("shown as sent", ChatPhotoPreviewTest::pictureDone);
        host.await("picture shown", () -> host.shownView(R.id.msg_item_image_send) != null);
        host.tap(host.shownView(R.id.msg_item_image_send));
        host.await(ChatPhotoPreviewViewActivity.class);
        host.awaitTexts("1/1");
        ViewPager pager = (ViewPager) host.view(R.id.pager);
        host.await("picture", () -> ImagePreviewTest.shows(pager, corner));
        return pager;
    }

    /** A99: the picture is shown full screen (no toolbar) with its place in the chat's pictures; back returns to the chat. */
    @Test
    public void a99_previewChatPicture() throws Exception {
        openSentPicture();
        host.back();
        host.await(ChatActivity.class);
    }

    /** A101: a long press offers the picture's menu; saving copies it to the phone's pictures. */
    @Test
    public void a101_saveFromLongPressMenu() throws Exception {
        ViewPager pager = openSentPicture();
        host.longPress(pager.getChildAt(0));
        host.runFor(20);
        host.clickDialog("Save to the phone");
        assertEquals("Copied", host.toast());
        File[] saved = new File(MainApp.getInstance().getFileUtils().getDirectory("U_IMAGE")).listFiles();
        assertEquals(1, saved.length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(1, 1));
    }

    /** G129: the menu of a picture with a QR code offers to read it; Bob's code opens his profile. */
    @Test
    public void g129_qrItemOfPicture() throws Exception {
        ViewPager pager = openSentPicture(zxing.c.d.a(QRCodeData.toSingleUrl("10002"), null, 80, 600, Color.WHITE, 1));
        host.longPress(pager.getChildAt(0));
        host.await("QR item", () -> host.dialogTexts().contains("Read the QR code in the picture"));
        host.clickDialog("Read the QR code in the picture");
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob");
    }
}
