package com.taltevan.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;

import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.ModifyMyHeadActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.activity.PhotoAlbumActivity;
import com.taltevan.activity.PhotoSelectActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Heads (avatars): previewing, picking a photo for one, cropping it, text pictures. */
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

    @Test
    public void g83_ownHeadFromAlbum() throws Exception {
        host.addPhoto("Camera", "beach.png", Color.rgb(230, 180, 40));
        openOwnHead();
        android.database.Cursor c = host.app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        System.out.println("DBG cursor=" + c + " n=" + (c == null ? -1 : c.getCount()) + " folders=" + com.taltevan.misc.AlbumUtil.getImageItems(host.app.getContentResolver(), new java.util.HashMap<String, String>()));
        com.taltevan.core.MainApp m = com.taltevan.core.MainApp.getInstance();
        System.out.println("DBG user=" + (m.getUserViewData() == null ? null : m.getUserViewData().getUserId()) + " vd=" + m.getViewDataMgr().getSelectedViewData().getKey() + " " + m.getViewDataMgr().getSelectedViewData().getClass());
        host.menu(R.id.item_first);
        host.clickDialog("Choose from the album");
        host.await(PhotoAlbumActivity.class);
        host.awaitTexts("All photos", "Camera");
        host.clickRow("Camera");
        host.await(PhotoSelectActivity.class);
        GridView grid = (GridView) host.view(R.id.photo_select_pull);
        host.await("photo", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.cover).performClick();
        host.await(ModifyMyHeadActivity.class);
        host.runFor(300);
        host.click(R.id.confim_btn);
        host.await(MyInformationActivity.class);
        host.await("head uploaded", () -> !host.server.peek("alice", "avatar").isEmpty());
    }
}
