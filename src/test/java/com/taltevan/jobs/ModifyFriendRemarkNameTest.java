/*
 * Edits the remark Alice keeps for Bob and checks what the server stores under alice: remark10002
 * for the name, remarkDesc.10002 for the description and remarkPics.10002 for photo file names.
 * openRemark reaches the editor through FriendDetailTest.openFriend and types a name and a
 * description, so every test starts with unsaved changes. The photo tests add pictures by camera
 * or album and save through the first menu item. They then wait for the server value and decode
 * the stored file to check its color.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;


import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.ModifyFriendRemarkNameActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.activity.TakePhotoActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

import im.taltevan.R;

/** The remark of a friend: name, description and photos, saved on the server and shown on the profile (jobs G78, G79). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModifyFriendRemarkNameTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openRemark() {
        FriendDetailTest.openFriend(host, "Bob");
        host.clickText("Set remark");
        host.await(ModifyFriendRemarkNameActivity.class);
        host.type(R.id.modifyRemarkNameEt, "Bobby");
        host.type(R.id.modifyRemarkInfoEt, "From the book club");
    }

    /** The first photo the server keeps with Bob's remark is the blue one. */
    private void assertBluePhotoSaved() {
        // Takes the part before the first comma, which is the whole value when one photo is saved,
        // then fetches and decodes that file.
        byte[] data = host.server.getFile(host.server.peek("alice", "remarkPics.10002").split(",")[0]);
        int pixel = BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(1, 1);
        // Ranges rather than an exact Color.BLUE allow for lossy compression of the stored image:
        // blue above 200, red and green below 60.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60);
    }

    /** G78: the remark is saved on the server, shown on the profile, in the contact list and in the editor again. */
    @Test
    public void g78_saveRemark() {
        openRemark();
        // item_first saves the remark. Server values are awaited rather than read at once, since
        // the screen returns to the profile first.
        host.menu(R.id.item_first);
        host.await(FriendDetailActivity.class);
        host.await("saved", () -> "Bobby".equals(host.server.peek("alice", "remark10002")));
        assertEquals("From the book club", host.server.peek("alice", "remarkDesc.10002"));
        // The profile shows the remark as the main name and the original nickname on a labeled
        // line.
        host.awaitTexts("Bobby", "Nickname: Bob");
        host.clickText("Remark name");
        host.await(ModifyFriendRemarkNameActivity.class);
        host.awaitTexts("Bobby", "From the book club");
        host.back();
        host.await(FriendDetailActivity.class);
        host.back();
        host.await(MainActivity.class);
        host.awaitTexts("Bobby", "Carol");
    }

    /** Leaving with changes asks first; "Discard" leaves without saving. */
    @Test
    public void g78_backWithChangesAsksToSave() {
        openRemark();
        // Back with typed changes raises a dialog. After Discard and half a second, nothing has
        // been stored under remark10002.
        host.back();
        host.clickDialog("Discard");
        host.await(FriendDetailActivity.class);
        host.runFor(500);
        assertNull(host.server.peek("alice", "remark10002"));
    }

    /** A photo taken with the camera app is uploaded and saved with the remark. */
    @Test
    public void g79_remarkPhotoSaved() throws Exception {
        openRemark();
        // Child 0 of the photo grid is the add tile. One added photo makes two children and two
        // photos make three, which are the counts awaited later.
        host.tap(((android.view.ViewGroup) host.view(R.id.listGV)).getChildAt(0));
        host.clickDialog("Take a photo");
        host.await(TakePhotoActivity.class);
        // The camera request leaves the app as an intent recorded in host.outside. The test writes
        // an 80x60 blue JPEG to its EXTRA_OUTPUT URI itself, then answers the intent with
        // RESULT_OK.
        host.await("camera", () -> !host.outside.isEmpty());
        Intent camera = host.outside.get(host.outside.size() - 1);
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = host.app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        host.await(ModifyFriendRemarkNameActivity.class);
        host.await("photo shown", () -> ((android.view.ViewGroup) host.view(R.id.listGV)).getChildCount() == 2);
        host.menu(R.id.item_first);
        host.await(FriendDetailActivity.class);
        host.await("saved", () -> !host.server.peek("alice", "remarkPics.10002").isEmpty());
        assertBluePhotoSaved();
    }

    /** G79: a photo picked in the album shows on the remark screen and is saved with the remark. */
    @Test
    public void g79_remarkPhotoFromAlbum() throws Exception {
        host.addPhoto("Camera", "lake.png", Color.BLUE);
        openRemark();
        host.tap(((android.view.ViewGroup) host.view(R.id.listGV)).getChildAt(0));
        host.clickDialog("Choose from the album");
        // One photo is ticked in the Camera folder. Tapping its cover opens the preview, whose
        // Done(1) counts the pick.
        GridView grid = host.tickPhotos("Camera", 1);
        host.tap(grid.getChildAt(0).findViewById(R.id.cover));
        host.await(PhotoPreviewActivity.class);
        host.awaitTexts("Done(1)");
        host.click(R.id.btn_send);
        host.await(ModifyFriendRemarkNameActivity.class);
        host.await("photo shown", () -> ((android.view.ViewGroup) host.view(R.id.listGV)).getChildCount() == 2);
        host.menu(R.id.item_first);
        host.await(FriendDetailActivity.class);
        host.await("saved", () -> !host.server.peek("alice", "remarkPics.10002").isEmpty());
        assertBluePhotoSaved();
    }

    /** G79: two album photos of one file name from two folders are saved each with its own picture. */
    @Test
    public void g79_twoPhotosOfOneName() throws Exception {
        host.addPhoto("Camera", "lake.png", Color.BLUE);
        host.addPhoto("Trips", "lake.png", Color.RED);
        openRemark();
        host.tap(((android.view.ViewGroup) host.view(R.id.listGV)).getChildAt(0));
        host.clickDialog("Choose from the album");
        // The Camera pick is kept while backing out to the folder list, so a second pick in Trips
        // brings the preview to Done(2).
        host.tickPhotos("Camera", 1);
        host.back();
        GridView grid = host.tickPhotos("Trips", 1);
        host.tap(grid.getChildAt(0).findViewById(R.id.cover));
        host.await(PhotoPreviewActivity.class);
        host.awaitTexts("Done(2)");
        host.click(R.id.btn_send);
        host.await(ModifyFriendRemarkNameActivity.class);
        host.await("photos shown", () -> ((android.view.ViewGroup) host.view(R.id.listGV)).getChildCount() == 3);
        host.menu(R.id.item_first);
        host.await(FriendDetailActivity.class);
        // String.valueOf turns a missing value into the text null, which splits into one part. The
        // wait therefore lasts until two file names separated by | are stored.
        host.await("saved", () -> String.valueOf(host.server.peek("alice", "remarkPics.10002")).split("\\|").length == 2);
        // Each stored file counts as blue if its pixel's blue exceeds 200. Exactly one blue means
        // the two same-named files were kept apart, not one overwriting the other.
        int blue = 0;
        for (String name : host.server.peek("alice", "remarkPics.10002").split("\\|")) {
            byte[] data = host.server.getFile(name);
            blue += Color.blue(BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(1, 1)) > 200 ? 1 : 0;
        }
        assertEquals(1, blue);
    }
}
