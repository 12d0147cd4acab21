package com.taltevan.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.EditPhotoActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Picking photos to send in a chat: the albums (G126), a folder's grid (G127), the preview (G128). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoPickTest {
    private AppHost host;
    private String green;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The phone has three photos in two albums; Alice, in her chat with Bob, taps the picture button. */
    private void openAlbums() throws Exception {
        host.addPhoto("Camera", "red.png", Color.RED);
        green = host.addPhoto("Camera", "green.png", Color.GREEN);
        host.addPhoto("Screenshots", "blue.png", Color.BLUE);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.await(PhotoAlbumActivity.class);
    }

    /** The grid of the album shown, once its cells are laid out. */
    private GridView grid(int cells) {
        host.await(PhotoSelectActivity.class);
        GridView grid = ((PullToRefreshGridView) host.view(R.id.photo_select_pull)).getRefreshableView();
        host.await(cells + " photos", () -> grid.getChildCount() == cells);
        return grid;
    }

    /** Opens the Camera album and ticks both its photos. */
    private GridView tickCameraPhotos() throws Exception {
        openAlbums();
        GridView grid = host.tickPhotos("Camera", 2);
        host.awaitTexts("Preview (2)", "Send(2)");
        return grid;
    }

    @Test
    public void g126_albumsAndTheirPhotos() throws Exception {
        openAlbums();
        host.awaitTexts("All photos", "3 photos", "Camera", "2 photos", "Screenshots", "1 photos");
        host.clickInRow("Screenshots", R.id.cover);
        grid(1);
        host.awaitTexts("Screenshots");
    }

    /** G127: of the two photos ticked, the one left ticked (the green, newest first) reaches Bob alone, as the original file. */
    @Test
    public void g127_tickPhotosAndSend() throws Exception {
        GridView grid = tickCameraPhotos();
        assertEquals(View.VISIBLE, host.view(R.id.tvSize).getVisibility());
        // unticking one, then sending the other as the original picture
        host.tap(grid.getChildAt(1).findViewById(R.id.check_box_rl));
        host.awaitTexts("Preview (1)", "Send(1)");
        host.click(R.id.rl_original_photo);
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        host.runFor(500);
        assertEquals(1, host.server.peekChat("bob", 0, 10001).split("\\[Picture]", -1).length - 1);
        assertArrayEquals(Files.readAllBytes(new File(green).toPath()), host.server.lastUpload());
    }

    @Test
    public void g128_previewUntickAndSend() throws Exception {
        tickCameraPhotos();
        host.click(R.id.btn_preview);
        host.await(PhotoPreviewActivity.class);
        host.awaitTexts("1/2", "Send(2)");
        host.click(R.id.rl_selected);
        host.awaitTexts("Send(1)");
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        assertTrue(host.server.peekChat("bob", 0, 10001).indexOf("[Picture]") == host.server.peekChat("bob", 0, 10001).lastIndexOf("[Picture]"));
        // not sent as the original: a smaller copy (a JPEG) goes, not the phone's PNG
        assertEquals(0xFFD8, (host.server.lastUpload()[0] & 0xFF) << 8 | host.server.lastUpload()[1] & 0xFF);
    }

    /** G128: a photo unticked in the preview can still be edited: Edit opens the editor with it. */
    @Test
    public void g128_editUntickedPhoto() throws Exception {
        openAlbums();
        host.tickPhotos("Screenshots", 1);
        host.click(R.id.btn_preview);
        host.await(PhotoPreviewActivity.class);
        host.click(R.id.rl_selected);
        host.click(R.id.btn_edit);
        host.await(EditPhotoActivity.class);
    }
}
