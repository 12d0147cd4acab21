/*
 * Robolectric tests that drive the photo editor end to end through AppHost. Each test logs Alice
 * in and reaches EditPhotoActivity, either from her chat with Bob through the album or straight
 * through ActivitySwitcher. It then works the brush, crop or text tools and checks pixels of the
 * editor's bitmap, of the file saved under U_IMG or of the fake server's last upload. A new
 * AppHost is built before each test and stopped after it, so tests share no host. surface() runs
 * before any stroke so the brush surface has had its created and changed callbacks.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.EditPhotoActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.widget.editPicture.PaintingPictureView;
import com.taltevan.widget.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import im.taltevan.R;

/** Editing a photo before it is sent: brush, crop, text, send, forward, leaving (A127-A132). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPhotoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Paired with host.stop() in tearDown; every test gets its own host and server.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The surface of the brush gets its size, as the screen's compositor does. */
    private PaintingPictureView surface() {
        SurfaceView view = (SurfaceView) host.view(R.id.surfaceview);
        SurfaceHolder holder = view.getHolder();
        // Robolectric keeps the registered callbacks on a fake holder, so each one is called by
        // hand: created first, then changed with a 720 by 960 RGBA surface, the order a real
        // surface reports them in.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 960);
        }
        return (PaintingPictureView) view;
    }

    /** Alice, in her chat with Bob, ticks her red photo in the album and taps Edit. */
    private PaintingPictureView openEditor() throws Exception {
        // The album photo is solid red, so any pixel the edits leave alone reads Color.RED; the
        // undo and text assertions rely on that.
        host.addPhoto("Camera", "red.png", Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.btn_edit);
        host.await(EditPhotoActivity.class);
        return surface();
    }

    /** A finger stroke across the brush surface, from (x0, y) to (x1, y). */
    private static void stroke(PaintingPictureView view, float x0, float x1, float y) {
        // All events share down time 0 and come 50 ms apart; the middle MOVE adds a point halfway,
        // e.g. x0 180 and x1 540 give 360.
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    public void a127_brushAndUndo() throws Exception {
        PaintingPictureView brush = openEditor();
        host.click(R.id.rb_green);
        int w = brush.getBitmap().getWidth();
        int h = brush.getBitmap().getHeight();
        // For a 720 by 960 bitmap the stroke runs from x 180 to 540 at y 480, so the checked
        // centre (360, 480) lies on it.
        stroke(brush, w / 4, w * 3 / 4, h / 2);
        assertEquals(host.app.getColor(R.color.brush_green), brush.getBitmap().getPixel(w / 2, h / 2));
        // With one stroke drawn, one undo must bring the centre back to red and leave no edits
        // pending.
        host.click(R.id.iv_brush_revoke);
        assertEquals(Color.RED, brush.getBitmap().getPixel(w / 2, h / 2));
        assertFalse(brush.hasEdits());
    }

    @Test
    public void a128_rotateInCropMode() throws Exception {
        openEditor();
        host.click(R.id.rl_crop_in_foot);
        CropImageView crop = (CropImageView) host.view(R.id.CropImageView);
        Bitmap before = crop.getmBitmap();
        // A wider than tall picture makes the swap observable; for a square one the two equalities
        // below would pass without any rotation.
        assertTrue(before.getWidth() > before.getHeight());
        host.click(R.id.iv_rotate_right);
        Bitmap after = crop.getmBitmap();
        assertEquals(before.getWidth(), after.getHeight());
        assertEquals(before.getHeight(), after.getWidth());
        // a crop can be taken back: undo shows the picture as it was when crop mode opened
        host.click(R.id.btn_crop);
        assertFalse(host.view(R.id.btn_crop).isEnabled());
        host.click(R.id.iv_crop_revoke);
        // Comparing with before, taken ahead of the rotation, means the undo must also take back
        // the rotation, not only the crop.
        assertEquals(before.getWidth(), crop.getmBitmap().getWidth());
        assertEquals(before.getHeight(), crop.getmBitmap().getHeight());
    }

    /** A129: the text typed goes onto the red photo in the blue picked, and is sent with it. */
    @Test
    public void a129_addTextSticker() throws Exception {
        openEditor();
        host.click(R.id.rl_text_in_foot);
        host.click(R.id.rb_text_blue);
        host.click(R.id.btn_add_text);
        host.typeDialog("Summit");
        host.clickDialog("OK");
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        // Polls the server until Bob's side of the chat holds a picture message, so the saved file
        // exists before it is read.
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        Bitmap sent = null;
        // Keeps the first file that decodes; a file that fails to decode yields null and is passed
        // over. With an empty folder sent stays null and the pixel loop throws.
        for (File f : new File(MainApp.getInstance().getFileUtils().getDirectory("U_IMG")).listFiles()) {
            sent = sent != null ? sent : BitmapFactory.decodeFile(f.getPath());
        }
        int blue = 0;
        for (int x = 0; x < sent.getWidth(); x++) {
            for (int y = 0; y < sent.getHeight(); y++) {
                // Counts exact matches of the blue text colour; more than 20 shows the text was
                // drawn, not a stray pixel.
                blue += sent.getPixel(x, y) == host.app.getColor(R.color.brush_blue) ? 1 : 0;
            }
        }
        assertTrue(blue > 20);
        // A pixel near the bottom left corner must stay red, so the text did not cover the whole
        // picture.
        assertEquals(Color.RED, sent.getPixel(1, sent.getHeight() - 2));
    }

    /** A130: the red photo with a green stroke drawn on it reaches Bob with the stroke. */
    @Test
    public void a130_sendEditedPhoto() throws Exception {
        PaintingPictureView brush = openEditor();
        host.click(R.id.rb_green);
        stroke(brush, brush.getBitmap().getWidth() / 4, brush.getBitmap().getWidth() * 3 / 4, brush.getBitmap().getHeight() / 2);
        host.click(R.id.btn_send);
        host.await(ChatActivity.class);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        // Decodes the bytes the server received, not a local file, so the check covers what Bob
        // gets.
        Bitmap sent = BitmapFactory.decodeByteArray(host.server.lastUpload(), 0, host.server.lastUpload().length);
        int green = 0;
        for (int x = 0; x < sent.getWidth(); x++) {
            for (int y = 0; y < sent.getHeight(); y++) {
                // Counts green-dominant pixels rather than exact colours, which tolerates any
                // change of colours made when the picture is encoded for upload; pure red has red
                // 255 and never counts.
                green += Color.green(sent.getPixel(x, y)) > 128 && Color.red(sent.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue(green > 20);
    }

    @Test
    public void a131_forwardEditedPhoto() throws Exception {
        String path = host.addPhoto("Camera", "red.png", Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        ChatActivity chat = host.await(ChatActivity.class);
        // a picture of the chat, edited from its preview's menu
        ActivitySwitcher.openEditPhotoDefault(chat, path, 1);
        host.await(EditPhotoActivity.class);
        PaintingPictureView brush = surface();
        host.click(R.id.rb_blue);
        // The stroke spans the full width at mid-height, so the centre pixel checked below is
        // covered.
        stroke(brush, 0, brush.getBitmap().getWidth(), brush.getBitmap().getHeight() / 2);
        host.click(R.id.btn_transmit);
        // the edited picture is kept, and who to forward it to is asked
        host.await(SelectMemberActivity.class);
        host.awaitTexts("Choose who to forward to");
        File[] saved = new File(MainApp.getInstance().getFileUtils().getDirectory("U_IMG")).listFiles();
        // Forwarding must save exactly one edited picture before the member picker appears.
        assertEquals(1, saved.length);
        Bitmap kept = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(host.app.getColor(R.color.brush_blue), kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
    }

    @Test
    public void a132_leaveWithoutSaving() throws Exception {
        PaintingPictureView brush = openEditor();
        // Fixed coordinates are enough here; any stroke leaves edits pending, which is what makes
        // back ask for confirmation.
        stroke(brush, 100, 600, 200);
        host.back();
        assertTrue(host.dialogTexts().contains("Leave without saving?"));
        host.clickDialog("OK");
        // Confirming discards the edits and returns to the photo picker the editor was opened
        // from.
        host.await(PhotoSelectActivity.class);
    }
}
