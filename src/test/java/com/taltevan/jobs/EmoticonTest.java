package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.CustomEmoticonActivity;
import com.taltevan.activity.EmoticonManagerActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/**
 * The emoticon panel's settings (A133) and Alice's own stickers, kept by the server: added from a
 * chat picture (A78) or the album (A122), moved to the front (A123) and deleted (A124).
 */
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

    /** A133: the panel's settings count no stickers (the add tile is none) and turn the emoji tab on. */
    @Test
    public void a133_emojiTabSwitchedOn() {
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        assertEquals(2, openPanel().getAdapter().getItemCount());
        host.click(R.id.rl_image);
        host.await(EmoticonManagerActivity.class);
        host.awaitTexts("Show the emoji panel", "My stickers (0)");
        host.click(R.id.cb_show_emoji);
        host.back();
        host.await(ChatActivity.class);
        assertEquals(3, openPanel().getAdapter().getItemCount());
    }

    /** Opens Alice's chat with Bob, its panel settings and from there her stickers. */
    private void openStickers() {
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        openPanel();
        host.click(R.id.rl_image);
        host.await(EmoticonManagerActivity.class);
        host.click(R.id.tv_my_stickers);
        host.await(CustomEmoticonActivity.class);
    }

    /** Alice's photos of these names, added as stickers with the add tile; returns the grid. */
    private RecyclerView addStickers(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            host.addPhoto("Camera", names[i], i == 0 ? Color.RED : Color.BLUE);
        }
        openStickers();
        pickWithAddTile(names.length);
        host.await("kept", () -> host.server.peek("alice", "stickers").split(",").length == names.length);
        RecyclerView shown = (RecyclerView) host.view(R.id.recyclerEmoticon);
        host.await("shown", () -> shown.getChildCount() == names.length + 1);
        return shown;
    }

    /** Taps the add tile of the stickers screen and picks all count photos of the album. */
    private void pickWithAddTile(int count) {
        RecyclerView grid = (RecyclerView) host.view(R.id.recyclerEmoticon);
        host.await("add tile", () -> grid.getChildCount() > 0);
        host.tap(grid.getChildAt(0).findViewById(R.id.face));
        GridView photos = host.tickPhotos("Camera", count);
        host.tap(photos.getChildAt(0).findViewById(R.id.cover));
        host.await(PhotoPreviewActivity.class);
        host.awaitTexts("Done(" + count + ")");
        host.click(R.id.btn_send);
        host.await(CustomEmoticonActivity.class);
    }

    /** The sticker names in the order the grid shows them. */
    private static String shown() {
        StringBuilder out = new StringBuilder();
        for (String name : MainApp.getInstance().getEmoticonManager().getEmoticons().keys()) {
            if (!name.equals("ADD_FAKE_FILE_NMAME")) {
                out.append(out.length() > 0 ? "," : "").append(name);
            }
        }
        return out.toString();
    }

    /** A78: a long press on a picture sent in the chat adds it to the stickers, once. */
    @Test
    public void a78_addChatPictureToStickers() throws Exception {
        host.addPhoto("Camera", "red.png", Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        host.await("menu offers it", () -> {
            host.longPress(host.shownView(R.id.msg_item_image_send));
            host.runFor(20);
            return host.dialogTexts().contains("Add to stickers");
        });
        host.clickDialog("Add to stickers");
        host.await("added", () -> "Added".equals(host.toast()));
        assertFalse(host.server.peek("alice", "stickers").isEmpty());
        host.longPress(host.shownView(R.id.msg_item_image_send));
        host.runFor(20);
        assertFalse(host.dialogTexts().contains("Add to stickers"));
    }

    /**
     * A122: the add tile picks a photo from the album; it is uploaded, kept by the server and shown
     * on the one stickers screen (back leaves it).
     */
    @Test
    public void a122_addStickerFromAlbum() throws Exception {
        addStickers("red.png");
        assertEquals("red.png", host.server.peek("alice", "stickers"));
        String url = MainApp.getInstance().getEmoticonManager().getEmoticons().get("red.png").getSummary();
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(host.server.getFile(url), 0, host.server.getFile(url).length).getPixel(1, 1));
        host.back();
        host.await(EmoticonManagerActivity.class);
    }

    /** A picture of a name the server keeps already is not added again. */
    @Test
    public void a122_sameNameKeptOnce() throws Exception {
        addStickers("red.png");
        pickWithAddTile(1);
        host.await("refused", () -> "Already exists".equals(host.toast()));
        assertEquals("red.png", host.server.peek("alice", "stickers"));
    }

    /**
     * A123: in edit mode the older sticker is chosen and moved to the front, on the server and in the
     * grid; edit mode left and entered again (the add tile now last) keeps both stickers.
     */
    @Test
    public void a123_moveStickerToFirst() throws Exception {
        RecyclerView grid = addStickers("red.png", "blue.png");
        String[] order = host.server.peek("alice", "stickers").split(",");
        host.await("same order", () -> shown().equals(order[0] + "," + order[1]));
        host.menu(R.id.item_first);
        host.await("edit mode", () -> grid.getChildCount() == 2);
        host.tap(grid.getChildAt(1));
        host.click(R.id.moveToFirst);
        host.await("moved", () -> host.server.peek("alice", "stickers").equals(order[1] + "," + order[0]));
        host.await("grid moved", () -> shown().equals(order[1] + "," + order[0]));
        host.menu(R.id.item_first);
        host.menu(R.id.item_first);
        host.await("edit mode again", () -> grid.getChildCount() == 2);
        assertEquals(order[1] + "," + order[0], shown());
    }

    /** A124: in edit mode a sticker is chosen and deleted after the confirmation. */
    @Test
    public void a124_deleteSticker() throws Exception {
        RecyclerView grid = addStickers("red.png");
        host.menu(R.id.item_first);
        host.await("edit mode", () -> grid.getChildCount() == 1);
        host.tap(grid.getChildAt(0));
        host.click(R.id.deleteBtn);
        host.clickDialog("OK");
        host.await("deleted", () -> host.server.peek("alice", "stickers").isEmpty());
        host.await("toast", () -> "Deleted".equals(host.toast()));
        host.await("grid empty", () -> grid.getChildCount() == 0);
    }
}
