/*
 * Drives the violation report on the group Book club through AppHost. setUp logs in as Alice and
 * goes Contacts, groups, the group's chat, its info page and then the report page, so each test
 * starts on ReportViolationActivity. Tests check the page and its rules, or fill the fraud form,
 * attach a camera or album picture and look for the group's id 20002 in the reports the server
 * stored. sendWithAlbumPicture is static and package-visible so another test can run it from its
 * own report page, and sendReport is the shared final step.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;


import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.PhotoPreviewActivity;
import com.taltevan.activity.TakePhotoActivity;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.activity.reportViolation.ReportViolationEditActivity;
import com.taltevan.activity.reportViolation.ReportViolationMustKnowActivity;
import com.taltevan.host.AppHost;
import com.taltevan.widget.nineGrid.NineGridView;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Alice reports the group Book club from its info page (Q107-Q109). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportViolationTest {
    /**
     * Made anew in setUp for each test and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Book club");
        host.clickText("Book club");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        // The same menu id item_second opened the info page from the chat; pressed again once the
        // info page shows, it opens the report page.
        host.awaitTexts("My group remark");
        host.menu(R.id.item_second);
        host.await(ReportViolationActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Q107, Q108: the page names the group and lists reasons; the rules open from it. */
    @Test
    public void q107_q108_reportPageAndRules() {
        // The group's name carries its id in parentheses, and the same 20002 is the report_id
        // checked after sending.
        host.awaitTexts("Book club(20002)", host.app.getString(R.string.fraud));
        host.click(R.id.tvReportKnow);
        host.await(ReportViolationMustKnowActivity.class);
        host.awaitTexts(host.app.getString(R.string.report_know_1));
    }

    /** Q109: a report needs a picture; with one taken and uploaded it is sent and both report screens close. */
    @Test
    public void q109_sendReportWithPicture() throws Exception {
        host.clickText(host.app.getString(R.string.fraud));
        host.await(ReportViolationEditActivity.class);
        host.type(R.id.contentEt, "Selling fake tickets");
        host.menu(R.id.item_first);
        // Sending with text but no picture is refused with this toast, and the form stays open.
        assertEquals(host.app.getString(R.string.upload_report_info_please), host.toast());
        NineGridView pictures = (NineGridView) host.view(R.id.listGV);
        // Before any picture the grid holds one child, the add cell; after one picture it holds
        // two.
        host.await("add cell", () -> pictures.getChildCount() == 1);
        host.tap(pictures.getChildAt(0));
        host.clickDialog(host.app.getString(R.string.take_photo));
        host.await(TakePhotoActivity.class);
        host.await("camera", () -> !host.outside.isEmpty());
        // The camera request leaves the app and is recorded in host.outside, so the last entry is
        // the one TakePhotoActivity just sent.
        Intent camera = host.outside.get(host.outside.size() - 1);
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Writes an 80×60 red JPEG to the Uri the request named in EXTRA_OUTPUT, because the app
        // reads the photo from there after the OK result.
        try (OutputStream out = host.app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The answer carries no data Intent, so the app can find the photo only through that Uri.
        host.answer(camera, Activity.RESULT_OK, null);
        host.await(ReportViolationEditActivity.class);
        host.await("photo shown", () -> pictures.getChildCount() == 2);
        sendReport(host);
        // Stored reports are JSON text, and the reported group's id appears as report_id.
        assertTrue(host.server.peek("alice", "reports").contains("\"report_id\":20002"));
        // After the send, both report screens close and the group info page shows again.
        host.await(NorGroupInfoActivity.class);
    }

    /** Q109: a picture picked in the album shows on the form and the report goes out with it. */
    @Test
    public void q109_sendReportWithAlbumPicture() throws Exception {
        sendWithAlbumPicture(host);
        assertTrue(host.server.peek("alice", "reports").contains("\"report_id\":20002"));
        host.await(NorGroupInfoActivity.class);
    }

    /** From the report page, Alice's fraud report with a text and a picture picked in the album, until the server has it. */
    static void sendWithAlbumPicture(AppHost host) throws Exception {
        // The picture is added before the form opens so the Camera album lists it when the picker
        // shows.
        host.addPhoto("Camera", "lake.png", Color.BLUE);
        host.clickText(host.app.getString(R.string.fraud));
        host.await(ReportViolationEditActivity.class);
        host.type(R.id.contentEt, "Selling fake tickets");
        host.await("add cell", () -> ((NineGridView) host.view(R.id.listGV)).getChildCount() == 1);
        host.tap(((NineGridView) host.view(R.id.listGV)).getChildAt(0));
        host.clickDialog(host.app.getString(R.string.modify_head_icon_from_album));
        // Ticks one photo in the Camera album and returns its grid; tapping the first cover opens
        // the preview, whose send button puts the picture on the form.
        GridView grid = host.tickPhotos("Camera", 1);
        host.tap(grid.getChildAt(0).findViewById(R.id.cover));
        host.await(PhotoPreviewActivity.class);
        host.click(R.id.btn_send);
        host.await(ReportViolationEditActivity.class);
        host.await("photo shown", () -> ((NineGridView) host.view(R.id.listGV)).getChildCount() == 2);
        sendReport(host);
    }

    /** Done until the report with the typed text reaches the server (refused while the picture uploads). */
    private static void sendReport(AppHost host) throws Exception {
        // the text travels Base64 encoded, with the group's id
        String text = java.util.Base64.getEncoder().encodeToString("Selling fake tickets".getBytes("UTF-8"));
        // The condition polls and also acts. While the server holds no report and the form is
        // still shown, it presses send and runs 200 ms, since a press made during the upload is
        // refused. Once any report is stored it only waits.
        host.await("sent", () -> {
            if (host.server.peek("alice", "reports").isEmpty() && host.current() instanceof ReportViolationEditActivity) {
                host.menu(R.id.item_first);
                host.runFor(200);
            }
            // Done only when a stored report holds the Base64 of the UTF-8 bytes of "Selling fake
            // tickets".
            return host.server.peek("alice", "reports").contains(text);
        });
    }
}
