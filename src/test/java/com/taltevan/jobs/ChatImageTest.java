package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.ChatImageActivity;
import com.taltevan.activity.ImagePreviewActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import im.taltevan.R;

/** The pictures of a chat: the grid (A94), full-screen preview (G24), saving (A95), forwarding (A96). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatImageTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice sends her red photo, the original, to the group Weekend hikers, then opens the group's chat images. */
    private GridView openGroupImages() throws Exception {
        host.addPhoto("Camera", "red.png", Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Weekend hikers");
        ChatActivity chat = host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.rl_original_photo);
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("alice", 1, 20001).contains("[Picture]"));
        ActivitySwitcher.openNorGroupInfo(chat, "1/20001");
        host.await(NorGroupInfoActivity.class);
        host.click(R.id.rl_chat_image);
        host.await(ChatImageActivity.class);
        GridView grid = (GridView) host.view(R.id.gv_content);
        host.await("the picture", () -> cover(grid) != null);
        return grid;
    }

    /** The picture of the grid's first cell that shows one. */
    private static android.view.View cover(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.View v = grid.getChildAt(i).findViewById(R.id.cover);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A94, G24: the grid lists the chat's picture; a tap shows it full screen, back returns to the grid. */
    @Test
    public void a94_g24_gridAndPreview() throws Exception {
        GridView grid = openGroupImages();
        host.tap(cover(grid));
        host.await(ImagePreviewActivity.class);
        host.awaitTexts("1/1");
        host.back();
        host.await(ChatImageActivity.class);
    }

    /** A95: choosing the picture and saving it puts it in the phone's pictures. */
    @Test
    public void a95_saveChosenImages() throws Exception {
        GridView grid = openGroupImages();
        host.menu(R.id.item_first);
        host.tap(cover(grid));
        host.awaitTexts("Save to the phone(1)", "Forward(1)");
        host.clickText("Save to the phone(1)");
        host.await("saved", () -> "Saved1Photos".equals(host.toast()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "taltevan").listFiles();
        assertEquals(1, saved.length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(1, 1));
    }

    /** A96: the chosen picture is forwarded to Bob. */
    @Test
    public void a96_forwardChosenImages() throws Exception {
        GridView grid = openGroupImages();
        host.menu(R.id.item_first);
        host.tap(cover(grid));
        host.clickText("Forward(1)");
        host.await(SelectMemberActivity.class);
        host.clickText("Friends");
        host.clickRow("Friends");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.clickText("OK(1)");
        host.clickDialog("OK");
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
    }
}
