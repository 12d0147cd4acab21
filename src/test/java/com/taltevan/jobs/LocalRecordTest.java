package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.CheckMyLocalRecordActivity;
import com.taltevan.activity.CommonSettingActivity;
import com.taltevan.activity.MainActivity;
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

import im.taltevan.R;

/** The recordings of calls kept on the phone (A102-A104); setUp records a part of Alice's call with Bob. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalRecordTest {
    private AppHost host;
    private File record;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        VoiceCallTest.callBob(host);
        host.await("connected", () -> CoService.getInstance().getRealTimeVoiceManager().getCallState() == 2);
        VoiceCallTest.recordCall(host);
        record = new File(CoService.getInstance().getDataManager().getCallRecordTable().getRecords(10001).get(0).getLocalPath());
        host.click(R.id.finishButton);
        host.await(ChatActivity.class);
        host.back();
        host.await(MainActivity.class);
        SettingsTest.openSettingFromMain(host, R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvCheckMyLocalRecord);
        host.await(CheckMyLocalRecordActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A102, A103: the recording is listed under its file's name; a tap hands that file to a player. */
    @Test
    public void a102_a103_listedAndPlayed() {
        assertTrue(record.getName().startsWith("Bob-"));
        host.awaitTexts(record.getName());
        host.clickRow(record.getName());
        Intent played = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(record.getName(), played.getData().getLastPathSegment());
    }

    /** A103: a recording whose file is gone is not played; a toast says so. */
    @Test
    public void a103_missingFileToast() {
        host.awaitTexts(record.getName());
        record.delete();
        int outside = host.outside.size();
        host.clickRow(record.getName());
        assertEquals("The file is no longer on this device; check its folder", host.toast());
        assertEquals(outside, host.outside.size());
    }

    /** A104: a long press and Delete remove the row and the file. */
    @Test
    public void a104_deleteRecording() {
        host.awaitTexts(record.getName());
        host.longClickRow(record.getName());
        host.clickDialog("Delete");
        host.await("row gone", () -> !host.texts().contains(record.getName()));
        host.await("file gone", () -> !record.exists());
    }
}
