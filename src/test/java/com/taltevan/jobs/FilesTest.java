package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ClearMemoryDataActivity;
import com.taltevan.activity.DownloadedFileActivity;
import com.taltevan.core.MainApp;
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
import java.io.IOException;

import im.taltevan.R;

/** Files: downloaded attachments, web-disk files and attachments, picking local files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilesTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static File write(String dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Alice's clear-memory screen, then its downloaded-files row. */
    private void openDownloads(BaseActivity main) {
        ActivitySwitcher.openClearMemoryData(main);
        host.await(ClearMemoryDataActivity.class);
        host.click(R.id.cvClearDownload);
        host.await(DownloadedFileActivity.class);
    }

    @Test
    public void a125_openDownloadedFile() throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        write(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "minutes.txt", "Minutes of the meeting");
        openDownloads(main);
        host.awaitTexts("minutes.txt");
        host.clickRow("minutes.txt");
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("minutes.txt"));
    }

    @Test
    public void a126_deleteDownloadedFiles() throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        String dir = MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD");
        File kept = write(dir, "kept.txt", "keep");
        File gone = write(dir, "gone.txt", "delete me");
        openDownloads(main);
        host.awaitTexts("kept.txt", "gone.txt");
        host.menu(R.id.item_first);
        ListView list = (ListView) host.view(R.id.lv_files);
        host.clickRow("gone.txt");
        host.clickText("Delete");
        host.awaitTexts("kept.txt");
        assertFalse(host.texts().contains("gone.txt"));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
    }
}
