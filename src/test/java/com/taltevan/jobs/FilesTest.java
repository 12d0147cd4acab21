package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ClearMemoryDataActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.DownloadedFileActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.webdisk.FileActivity;
import com.taltevan.activity.SelectMemberActivity;
import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.activity.webdisk.FileSelectActivity;
import com.taltevan.activity.webAttach.WebAttachActivity;
import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.widget.CCWebView;

import org.json.JSONObject;
import org.json.JSONTokener;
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

/** Files: downloaded files (A125, A126), the local file picker (Q116, Q117), a chat's file (Q111), web attachments (Q110, Q113), uploads for a web page (Q115). */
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

    /**
     * Bob sends Alice files (names and texts in turn); in their chat she opens each one's page and
     * downloads it from the file server, then goes back to the main screen.
     */
    private BaseActivity downloadFromBob(String... namesAndTexts) throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            host.server.sendFile("bob", 0, 10001, namesAndTexts[i], namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            host.awaitTexts(namesAndTexts[i]);
            host.clickText(namesAndTexts[i]);
            host.await(FileActivity.class);
            host.clickText("Download");
            File got = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), namesAndTexts[i]);
            host.await("downloaded", got::exists);
            host.back();
            host.await(ChatActivity.class);
        }
        host.back();
        host.await(MainActivity.class);
        return main;
    }

    /** Me, Settings, General, Clear memory, Downloaded files. */
    private void openDownloadedFiles() {
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.click(R.id.cvCommon);
        host.click(R.id.cvClearMemoryData);
        host.await(ClearMemoryDataActivity.class);
        host.click(R.id.cvClearDownload);
        host.await(DownloadedFileActivity.class);
    }

    /** A106, A125: a file downloaded in a chat is listed among the downloaded files; a tap hands it to a viewer. */
    @Test
    public void a106_a125_openDownloadedFile() throws IOException {
        downloadFromBob("minutes.txt", "Minutes of the meeting");
        openDownloadedFiles();
        host.awaitTexts("minutes.txt");
        host.clickRow("minutes.txt");
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("minutes.txt"));
    }

    @Test
    public void a126_deleteDownloadedFiles() throws IOException {
        downloadFromBob("kept.txt", "keep", "gone.txt", "delete me");
        openDownloadedFiles();
        String dir = MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD");
        File kept = new File(dir, "kept.txt");
        File gone = new File(dir, "gone.txt");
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

    /** Alice's downloaded files: only "my computer"'s details show their row, which nothing here opens, so its ActivitySwitcher call. */
    private void openDownloadedFolder(BaseActivity main) {
        String dir = MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD");
        ActivitySwitcher.openFileSelect(main, 1, 2, dir, main.getString(R.string.downloaded_file), dir);
        host.await(FileSelectActivity.class);
    }

    /** Q117: a tap on a downloaded picture, then on a text file, hands each to a viewer. */
    @Test
    public void q117_openLocalFile() throws IOException {
        openDownloadedFolder(downloadFromBob("trail.png", "a picture", "notes.txt", "Bring water"));
        for (String name : new String[] {"trail.png", "notes.txt"}) {
            host.awaitTexts(name);
            host.clickRow(name);
            host.await("viewer", () -> !host.outside.isEmpty() && host.outside.get(host.outside.size() - 1).getData().toString().endsWith(name));
            assertEquals(Intent.ACTION_VIEW, host.outside.get(host.outside.size() - 1).getAction());
            host.await(FileSelectActivity.class);
        }
    }

    /** Q116: Alice downloads the two files Bob sent her, then from her downloaded files forwards both to Carol and Dave at once; each gets both from the file server. */
    @Test
    public void q116_forwardTwoFilesToTwo() throws IOException {
        openDownloadedFolder(downloadFromBob("plan.txt", "Day one: the lake", "costs.txt", "Boat 40"));
        host.awaitTexts("plan.txt", "costs.txt");
        host.menu(R.id.item_first);
        host.clickRow("plan.txt");
        host.clickRow("costs.txt");
        host.clickText("Forward(2)");
        host.await(SelectMemberActivity.class);
        host.clickText("Friends");
        host.clickRow("Friends");
        host.clickRow("Carol");
        host.clickRow("Colleagues");
        host.clickRow("Dave");
        host.clickText("OK(2)");
        host.clickDialog("OK");
        for (String who : new String[] {"carol", "dave"}) {
            host.await(who + " has both", () -> host.server.peek(who, "files").split("\n").length == 2);
            String files = host.server.peek(who, "files");
            assertTrue(files.contains("plan.txt http") && files.contains("costs.txt http"));
            for (String file : files.split("\n")) {
                String[] nameUrl = file.split(" ");
                try (java.io.InputStream in = new java.net.URL(nameUrl[1]).openStream()) {
                    assertEquals(nameUrl[0].equals("plan.txt") ? "Day one: the lake" : "Boat 40",
                            new String(in.readAllBytes(), "UTF-8"));
                }
            }
        }
    }

    /** Q111, Q112: Bob sends Alice a file; its page shows name and size (no keep time known); Alice downloads it, shares its link (kept the days chosen), forwards it to Carol and deletes her copy. */
    @Test
    public void q111_q112_filePageButtons() throws IOException {
        host.logIn("8000001", "alice123");
        host.server.sendFile("bob", 0, 10001, "agenda.txt", "Item one: the budget".getBytes("UTF-8"));
        host.awaitTexts("Bob");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.await("file shown", () -> host.shownView(R.id.msg_item_webfile_rec) != null);
        host.awaitTexts("agenda.txt", "20B");
        host.tap(host.shownView(R.id.msg_item_webfile_rec));
        host.await(FileActivity.class);
        host.awaitTexts("agenda.txt", "20B", "Download");
        // the page has the screen's width
        assertEquals(host.current().getWindow().getDecorView().getWidth(), host.view(R.id.web_file_name).getWidth());
        host.clickText("Download");
        File got = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "agenda.txt");
        host.await("downloaded", got::exists);
        host.awaitTexts("Downloaded");
        assertFalse(host.texts().toString().contains("Kept for"));
        host.clickText("Share link");
        host.clickDialog("Valid for 7 days");
        host.awaitTexts("Kept for 7 more days");
        host.clickText("Share link");
        host.clickDialog("Kept forever");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("_agenda.txt"));
        host.awaitTexts("Kept forever");
        host.clickText("Collect");
        host.awaitTexts("Uncollect");
        host.clickText("Forward");
        host.await(SelectMemberActivity.class);
        host.clickText("Friends");
        host.clickRow("Friends");
        host.awaitTexts("Carol");
        host.clickRow("Carol");
        host.clickText("OK(1)");
        host.clickDialog("OK");
        host.await("Carol has it", () -> host.server.peekChat("carol", 0, 10001).contains("[File]"));
        host.await(FileActivity.class);
        host.awaitTexts("Delete");
        host.clickText("Delete");
        host.await("copy deleted", () -> !got.exists());
        host.awaitTexts("Download", "Delete");
        host.clickText("Delete");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
        assertTrue(host.shownView(R.id.msg_item_webfile_rec) == null);
    }

    /** Q115: for the web disk, a file over the 10 MB a file may have is refused; a smaller one is ticked. */
    @Test
    public void q115_uploadSizeLimit() throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        File dir = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "disk");
        dir.mkdirs();
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(dir, "video.mp4"), "rw")) {
            big.setLength(11L * 1024 * 1024);
        }
        write(dir.getPath(), "notes.txt", "Notes");
        ActivitySwitcher.openFileSelect(main, 3, 0, dir.getPath() + "/", "disk", dir.getPath() + "/");
        host.await(FileSelectActivity.class);
        host.clickRow("video.mp4");
        assertEquals(host.app.getString(R.string.file_size_over_limit), host.toast());
        host.clickRow("notes.txt");
        android.widget.TextView upload = (android.widget.TextView) host.view(R.id.btn_send);
        assertTrue(upload.isEnabled());
        assertEquals("Upload", upload.getText().toString());
    }

    /** A web page's attachment (type 4: a file of a folder), kept on the file server under its id. */
    private WebDataHolder attachment(String id) throws IOException {
        host.server.putFile(id, "Quarterly figures".getBytes("UTF-8"));
        WebDataHolder web = new WebDataHolder();
        web.m_fileID = id;
        web.m_fileName = "figures.txt";
        web.m_fileSize = 17;
        web.setType(4);
        return web;
    }

    /** The attachment's page shows it; Download brings it to the download folder, then Open hands it to a viewer. */
    private void downloadAndOpen() throws IOException {
        host.awaitTexts("figures.txt", "17B", "Download");
        host.clickText("Download");
        File got = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "figures.txt");
        host.awaitTexts("Open");
        assertEquals("Quarterly figures", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
        host.clickText("Open");
        host.await("viewer", () -> !host.outside.isEmpty());
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
    }

    /** Q113: an attachment on the file page (attachment mode). */
    @Test
    public void q113_attachmentOnFilePage() throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openFileWebData(main, 0, "78", attachment("78"));
        host.await(FileActivity.class);
        downloadAndOpen();
    }

    /** Q110: an attachment on the web attachment screen (no opener: started with the keys openFileWebData uses). */
    @Test
    public void q110_webAttachScreen() throws IOException {
        BaseActivity main = host.logIn("8000001", "alice123");
        Intent intent = new Intent(main, WebAttachActivity.class);
        intent.putExtra("fileID", "77");
        intent.putExtra("webData", attachment("77"));
        main.startActivity(intent);
        host.await(WebAttachActivity.class);
        downloadAndOpen();
    }

    /** Q115: a web page (a web app) has Alice pick a file for the web disk; it is uploaded and the page, open again, gets its address. */
    @Test
    public void q115_uploadForPage() throws Exception {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openWebBrowserWithDefaults(main, 40001, "1/1");
        WebBroswerActivity browser = host.await(WebBroswerActivity.class);
        android.webkit.WebView web = ((CCWebView) host.view(R.id.cc_webview)).getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        File dir = new File(MainApp.getInstance().getFileUtils().getDirectory("U_DOWNLOAD"), "disk");
        dir.mkdirs();
        write(dir.getPath(), "notes.txt", "Notes for the disk");
        ActivitySwitcher.openFileSelect(browser, 3, 0, dir.getPath() + "/", "disk", dir.getPath() + "/");
        host.await(FileSelectActivity.class);
        host.clickRow("notes.txt");
        host.click(R.id.btn_send);
        host.await("back on the page", () -> host.current() == browser);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        host.await("page told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onWebShowCallback("));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject upload = new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.length() - 1)).nextValue());
        assertEquals(0, upload.getInt("result"));
        try (java.io.InputStream in = new java.net.URL(upload.getString("file_url")).openStream()) {
            assertEquals("Notes for the disk", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
