package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.ModifyGroupHeadActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupManagerActivity;
import com.taltevan.core.MainApp;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.ModifyMyHeadActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.activity.TakePhotoActivity;
import com.taltevan.activity.TextPhotoActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.io.OutputStream;

import im.taltevan.R;

/**
 * Heads (avatars): previewing a group's or a person's (G20, G21), a photo for one from the camera
 * (G22, Q68) or the album (G23), cropping it (G82, G83), text pictures (Q71).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HeadPhotoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice's own head, in edit mode, from her information screen. */
    private void openOwnHead() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.rl_brief_intro);
        host.await(MyInformationActivity.class);
        host.click(R.id.rl_head);
        host.await(HeadPhotoPreviewActivity.class);
    }

    /** Picks the only photo of the Camera album in the album screens. */
    private void pickCameraPhoto() {
        host.await(PhotoAlbumActivity.class);
        host.awaitTexts("All photos", "Camera");
        host.clickInRow("Camera", R.id.cover);
        host.await(PhotoSelectActivity.class);
        GridView grid = ((PullToRefreshGridView) host.view(R.id.photo_select_pull)).getRefreshableView();
        host.await("photo", () -> grid.getChildCount() == 1);
        host.tap(grid.getChildAt(0).findViewById(R.id.cover));
    }

    /** The centre colour of the picture at url on the file server. */
    private int centre(String url) {
        byte[] data = host.server.getFile(url);
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    /** Whether the head preview shows a picture of this colour. */
    private boolean showsHead(int color) {
        return shows(R.id.image, color);
    }

    /** Whether the shown image view id shows a picture of this colour. */
    private boolean shows(int id, int color) {
        return shows((ImageView) host.shownView(id), color);
    }

    /** Whether the head in the list row (or grid cell) that shows name shows a picture of this colour. */
    static boolean headShows(AppHost host, String name, int color) {
        View v = host.textView(name);
        while (v.findViewById(R.id.head) == null) {
            v = (View) v.getParent();
        }
        return shows((ImageView) v.findViewById(R.id.head), color);
    }

    /** Whether the image view v shows a picture of this colour (within 8 a channel, for JPEG). */
    static boolean shows(ImageView v, int color) {
        android.graphics.drawable.Drawable d = v == null ? null : v.getDrawable();
        int shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(2, 2) : 0;
        return d instanceof BitmapDrawable && Math.abs(Color.red(shown) - Color.red(color)) <= 8
                && Math.abs(Color.green(shown) - Color.green(color)) <= 8 && Math.abs(Color.blue(shown) - Color.blue(color)) <= 8;
    }

    /** Alice opens the head of the group Weekend hikers, which has a green one, from its information screen. */
    private void openGroupHead() {
        host.server.setHead(20001, host.server.putFile("hikers.png", ImagePreviewTest.png(Color.GREEN)));
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openNorGroupInfo(main, "1/20001");
        host.await(NorGroupInfoActivity.class);
        host.awaitTexts("Weekend hikers");
        host.click(R.id.iv_group_head);
        host.await(HeadPhotoPreviewActivity.class);
        host.await("head shown", () -> showsHead(Color.GREEN));
    }

    @Test
    public void g20_viewGroupHead() {
        openGroupHead();
        assertFalse(host.view(R.id.toolbar).isShown());
    }

    @Test
    public void g21_saveHeadToPhone() {
        openGroupHead();
        host.longPress(R.id.image);
        host.clickDialog("Save to the phone");
        assertEquals("Copied", host.toast());
        File[] saved = new File(MainApp.getInstance().getFileUtils().getDirectory("U_IMAGE")).listFiles();
        assertEquals(1, saved.length);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(2, 2));
    }

    /** G20, G62: Bob sees Alice's red head in his contacts list and on her profile, and opens it large (saving it: g21). */
    @Test
    public void g20_personHead() {
        host.server.setHead(10001, host.server.putFile("alice.png", ImagePreviewTest.png(Color.RED)));
        host.logIn("8000002", "bob123");
        host.clickText("Contacts");
        host.awaitTexts("Friends");
        ((android.widget.ExpandableListView) host.view(R.id.friend_pull_rec)).expandGroup(0);
        host.awaitTexts("Alice");
        host.await("head in the contacts list", () -> headShows(host, "Alice", Color.RED));
        host.clickRow("Alice");
        host.await(FriendDetailActivity.class);
        host.await("head shown", () -> shows(R.id.iv_head, Color.RED));
        host.click(R.id.iv_head);
        host.await(HeadPhotoPreviewActivity.class);
        host.await("large head shown", () -> showsHead(Color.RED));
    }

    /** G83, G20: a head Alice set from her other phone shows once she logs in: in her own chat rows, the Me tab, My information. */
    @Test
    public void g83_ownHeadSetElsewhereShowsAfterLogin() {
        host.server.setHead(10001, host.server.putFile("alice.png", ImagePreviewTest.png(Color.RED)));
        host.logIn("8000001", "alice123");
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.type(R.id.edit_msg, "Hello");
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.await("head on her own row", () -> shows(R.id.head_send, Color.RED));
        host.back();
        host.await(MainActivity.class);
        host.clickText("Me");
        host.await("head on the Me tab", () -> shows(R.id.iv_head, Color.RED));
        host.click(R.id.rl_brief_intro);
        host.await(MyInformationActivity.class);
        host.await("head on My information", () -> shows(R.id.iv_head, Color.RED));
    }

    @Test
    public void g22_ownHeadFromCamera() throws Exception {
        openOwnHead();
        host.menu(R.id.item_first);
        host.clickDialog("Take a photo");
        host.await(TakePhotoActivity.class);
        host.await("camera", () -> !host.outside.isEmpty());
        Intent camera = host.outside.get(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app saves its photo where it is asked to
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 30, 160));
        try (OutputStream out = host.app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        host.await(ModifyMyHeadActivity.class);
        host.runFor(300);
        host.click(R.id.confim_btn);
        host.await("head uploaded", () -> !host.server.peek("alice", "avatar").isEmpty());
        assertEquals(160, Color.blue(centre(host.server.peek("alice", "avatar"))), 8);
    }

    /** Alice opens the head of her group Weekend hikers from its manager screen, in edit mode. */
    private void openGroupHeadToEdit() {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openNormalGroupManager(main, 20001, 3, "Weekend hikers", "", "", 0, 0, false);
        host.await(NormalGroupManagerActivity.class);
        host.click(R.id.cvGroupHead);
        host.await(HeadPhotoPreviewActivity.class);
        host.menu(R.id.item_first);
    }

    /** From the group's manager screen, opens the text picture editor of its head. */
    private void openTextPicture() {
        host.click(R.id.cvGroupHead);
        host.await(HeadPhotoPreviewActivity.class);
        host.menu(R.id.item_first);
        host.clickDialog("Text picture");
        host.await(TextPhotoActivity.class);
    }

    private boolean previewShows(int color) {
        android.graphics.drawable.Drawable d = host.view(R.id.textPhotoTopExample).getBackground();
        return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == color;
    }

    /** G23, Q71, G114: the head saved is the square preview in the colour picked, and that colour is sent with it. */
    @Test
    public void g23_q71_textPictureBecomesGroupHead() {
        openGroupHeadToEdit();
        assertEquals(Arrays.asList("Text picture", "Take a photo", "Choose from the album"), host.dialogTexts());
        host.clickDialog("Text picture");
        host.await(TextPhotoActivity.class);
        host.type(R.id.textPhotoEdit, "Hike");
        host.click(R.id.baseColor_21);
        int picked = ((ColorDrawable) host.view(R.id.baseColor_21).getBackground()).getColor();
        host.menu(R.id.item_first);
        host.await(NormalGroupManagerActivity.class);
        host.await("group head", () -> !host.server.peekRoom(20001, "head").isEmpty());
        byte[] data = host.server.getFile(host.server.peekRoom(20001, "head"));
        Bitmap head = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(head.getWidth(), head.getHeight());
        assertEquals(picked, head.getPixel(1, 1));
        // saved again as it opens, the colour stays
        openTextPicture();
        host.await("picked colour shown again", () -> previewShows(picked));
        host.type(R.id.textPhotoEdit, "Hike");
        host.menu(R.id.item_first);
        host.await(NormalGroupManagerActivity.class);
        openTextPicture();
        host.await("picked colour kept", () -> previewShows(picked));
    }

    @Test
    public void g82_groupHeadFromAlbum() throws Exception {
        host.addPhoto("Camera", "lake.png", Color.rgb(40, 90, 220));
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openNormalGroupManager(main, 20001, 3, "Weekend hikers", "", "", 0, 0, false);
        host.await(NormalGroupManagerActivity.class);
        host.click(R.id.cvGroupHead);
        host.await(HeadPhotoPreviewActivity.class);
        host.menu(R.id.item_first);
        host.clickDialog("Choose from the album");
        pickCameraPhoto();
        host.await(ModifyGroupHeadActivity.class);
        host.runFor(300);
        host.click(R.id.confim_btn);
        host.await(NormalGroupManagerActivity.class);
        host.await("group head", () -> !host.server.peekRoom(20001, "head").isEmpty());
        assertEquals(220, Color.blue(centre(host.server.peekRoom(20001, "head"))), 8);
    }

    @Test
    public void g83_ownHeadFromAlbum() throws Exception {
        host.addPhoto("Camera", "beach.png", Color.rgb(230, 180, 40));
        openOwnHead();
        host.menu(R.id.item_first);
        host.clickDialog("Choose from the album");
        pickCameraPhoto();
        host.await(ModifyMyHeadActivity.class);
        host.runFor(300);
        host.click(R.id.confim_btn);
        host.await(MyInformationActivity.class);
        host.await("head uploaded", () -> !host.server.peek("alice", "avatar").isEmpty());
        assertEquals(230, Color.red(centre(host.server.peek("alice", "avatar"))), 8);
        host.await("new head shown", () -> shows(R.id.iv_head, Color.rgb(230, 180, 40)));
        // back from My information leaves the head screens behind it
        host.back();
        host.await(MainActivity.class);
    }
}
