package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.taltevan.activity.CheckMyLocalRecordActivity;
import com.taltevan.activity.CommonSettingActivity;
import com.taltevan.activity.SettingActivity;
import com.taltevan.core.CoService;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import im.taltevan.R;

/**
 * The recordings of calls kept on the phone (A102-A104). A call records nothing here, so the
 * test puts one recording where a recorded call leaves it: a file and its row of the call records.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalRecordTest {
    private AppHost host;
    private File record;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
        record = new File(host.app.getFilesDir(), "call-bob.aac");
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(new byte[]{1, 2, 3});
        }
        CoService.getInstance().getDataManager().getCallRecordTable().addRecord(10001, record.getPath(), 12, "Call with Bob");
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.await(SettingActivity.class);
        host.click(R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvCheckMyLocalRecord);
        host.await(CheckMyLocalRecordActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A102, A103: the recording is listed; a tap hands it to a player. */
    @Test
    public void a102_a103_listedAndPlayed() {
        host.awaitTexts("Call with Bob");
        host.clickRow("Call with Bob");
        Intent played = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, played.getAction());
    }

    /** A103: a recording whose file is gone is not played; a toast says so. */
    @Test
    public void a103_missingFileToast() {
        host.awaitTexts("Call with Bob");
        record.delete();
        int outside = host.outside.size();
        host.clickRow("Call with Bob");
        assertEquals("The file is no longer on this device; check its folder", host.toast());
        assertEquals(outside, host.outside.size());
    }

    /** A104: a long press and Delete remove the row and the file. */
    @Test
    public void a104_deleteRecording() {
        host.awaitTexts("Call with Bob");
        host.longClickRow("Call with Bob");
        host.clickDialog("Delete");
        host.await("row gone", () -> !host.texts().contains("Call with Bob"));
        host.await("file gone", () -> !record.exists());
    }
}
