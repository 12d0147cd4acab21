package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.FriendDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.QRCodeDetailActivity;
import com.taltevan.activity.QRCodeLoginActivity;
import com.taltevan.activity.QRCodeScanActivity;
import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.host.AppHost;
import com.taltevan.objects.other.QRCode.QRCodeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;
import zxing.view.QRCodeScanView;

/** QR codes: the own and group cards, saving one, and the scanner fed with codes the app draws (jobs Q01-Q14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QRCodeTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.logIn("8000001", "alice123");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The text of the QR code in the bitmap. */
    private static String read(Bitmap bmp) throws Exception {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
    }

    /** Alice's own card, reached from the Me tab and her information page. */
    private Bitmap openMyCard() {
        host.clickText("Me");
        host.clickText("Alice");
        host.await(MyInformationActivity.class);
        host.click(R.id.cvMyQrCode);
        host.await(QRCodeDetailActivity.class);
        host.awaitTexts("Alice", "ID: 10001");
        return ((BitmapDrawable) ((ImageView) host.view(R.id.qrCodeIv)).getDrawable()).getBitmap();
    }

    /** The scanner, opened from the main screen's "+" menu. */
    private QRCodeScanView openScanner() {
        host.await(MainActivity.class);
        host.menu(R.id.item_third);
        host.clickPopup("Scan a QR code");
        host.await(QRCodeScanActivity.class);
        return (QRCodeScanView) host.view(R.id.scanView);
    }

    /** A code as the app draws its cards (QRCodeInfoBaseItem's size). */
    private static Bitmap code(String text) {
        return zxing.c.d.a(text, null, 80, 600, Color.WHITE, 1);
    }

    @Test
    public void q01_myCard() throws Exception {
        assertEquals(QRCodeData.toSingleUrl("10001"), read(openMyCard()));
    }

    /** The card of the group Weekend hikers, reached from its info page; returns its code. */
    private Bitmap openGroupCard() {
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        host.await(NorGroupInfoActivity.class);
        host.click(R.id.cvQrCode);
        host.await(QRCodeDetailActivity.class);
        host.awaitTexts("Weekend hikers", "ID: 20001");
        return ((BitmapDrawable) ((ImageView) host.view(R.id.qrCodeIv)).getDrawable()).getBitmap();
    }

    @Test
    public void q02_groupCard() throws Exception {
        host.awaitTexts("Weekend hikers");
        String url = read(openGroupCard());
        assertEquals(3, QRCodeData.analyze(url).getType());
    }

    @Test
    public void q03_saveCard() throws Exception {
        openMyCard();
        host.click(R.id.saveRl);
        assertEquals("Saved to the album", host.toast());
        // the album's new picture is the card: its code reads as Alice's
        java.io.File[] saved = new java.io.File(com.taltevan.core.MainApp.getInstance().getFileUtils().getRootPath(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertEquals(QRCodeData.toSingleUrl("10001"), read(android.graphics.BitmapFactory.decodeFile(saved[0].getPath())));
    }

    @Test
    public void q04_scannerMyCodeAndBack() {
        openScanner();
        host.awaitTexts("Put the QR code inside the frame", "My QR code");
        host.click(R.id.myCodeRl);
        host.await(QRCodeDetailActivity.class);
        host.back();
        host.await(QRCodeScanActivity.class);
        host.click(R.id.backIv);
        host.await(MainActivity.class);
    }

    /** With the account's PC client online, a PC login code offers to log that client out instead. */
    @Test
    public void q05_pcOnlineCodeOffersLogout() throws Exception {
        host.awaitTexts("Bob");
        new stubserver.OtherDevice(host.server, "8000001", "pc-9", "Office PC");
        host.awaitTexts("Logged in on a computer");
        assertTrue(openScanner().decode(code("http://chatapp.example/clientlogin/tok123")));
        host.await(QRCodeLoginActivity.class);
        host.awaitTexts("Log out the computer");
    }

    /** Q05, Q12: a code no PC client shows is refused; a PC client's code, scanned and confirmed, logs that PC in. */
    @Test
    public void q05_q12_pcLoginByCode() throws Exception {
        host.awaitTexts("Bob");
        assertTrue(openScanner().decode(code("http://chatapp.example/clientlogin/forged1")));
        host.await("refused", () -> "This QR code is not waiting for a login".equals(host.toast()));
        host.back();
        String pc = host.server.issueLoginCode(0);
        assertTrue(openScanner().decode(code(pc)));
        host.await(QRCodeLoginActivity.class);
        host.click(R.id.confirmBtn);
        host.await(MainActivity.class);
        stubserver.OtherDevice.byCode(host.server, pc, "pc-7", "Office PC");
        host.awaitTexts("Logged in on a computer");
    }

    /** Q06, Q13: Alice, the admin of Northwind Works, confirms its admin console's code; the console logs in. */
    @Test
    public void q06_q13_enterpriseAdminLoginByCode() throws Exception {
        String console = host.server.issueLoginCode(40001);
        assertTrue(openScanner().decode(code(console)));
        host.await(QRCodeLoginActivity.class);
        host.click(R.id.confirmBtn);
        host.await(MainActivity.class);
        stubserver.OtherDevice admin = stubserver.OtherDevice.byCode(host.server, console, "console-1", "Admin console");
        host.await("console logged in", admin::isLoggedIn);
    }

    /** A code the platform never issued is refused; the platform's own code, confirmed, logs the platform in. */
    @Test
    public void q09_q14_scanPlatformCodeAndConfirm() throws Exception {
        assertTrue(openScanner().decode(code("http://login.portal.example/qrlogin?qrid=forged2&title=Portal")));
        host.await(QRCodeLoginActivity.class);
        host.click(R.id.confirmBtn);
        host.await(MainActivity.class);
        host.await("refused", () -> "This QR code is not waiting for a login".equals(host.toast()));
        org.robolectric.shadows.ShadowToast.reset();
        String portal = host.server.issueLoginCode(-1);
        assertTrue(openScanner().decode(code(portal)));
        host.await(QRCodeLoginActivity.class);
        host.awaitTexts("Log in to Portal?");
        host.click(R.id.confirmBtn);
        host.await(MainActivity.class);
        stubserver.OtherDevice platform = stubserver.OtherDevice.byCode(host.server, portal, "portal-1", "Portal");
        host.await("platform logged in", platform::isLoggedIn);
        assertNull("no error shown on success", host.toast());
    }

    @Test
    public void q07_scanOwnAndFriendCode() throws Exception {
        Bitmap mine = openMyCard();
        host.back();
        host.back();
        host.menu(android.R.id.home);
        assertTrue(openScanner().decode(mine));
        host.await(MyInformationActivity.class);
        host.back();
        assertTrue(openScanner().decode(code(QRCodeData.toSingleUrl("10002"))));
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob");
    }

    @Test
    public void q08_scanGroupCode() throws Exception {
        host.awaitTexts("Weekend hikers");
        Bitmap card = openGroupCard();
        host.back();
        host.back();
        host.back();
        // A member's scan opens the group's chat.
        assertTrue(openScanner().decode(card));
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
    }

    /** Q08/Q11: the group's card scanned from the album opens its chat; the chats opened after it open too (closed chats stop listening). */
    @Test
    public void q11_groupCardFromAlbumThenAnotherChat() throws Exception {
        host.awaitTexts("Weekend hikers");
        Bitmap card = openGroupCard();
        host.back();
        host.back();
        host.back();
        scanFromAlbum(card);
        host.await(ChatActivity.class);
        host.awaitTexts("The trail map is in the group files");
        host.back();
        host.await(MainActivity.class);
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
    }

    @Test
    public void q11_albumPictureScanned() throws Exception {
        scanFromAlbum(code(QRCodeData.toSingleUrl("10002")));
        host.await(FriendDetailActivity.class);
        host.awaitTexts("Bob");
    }

    /** G129: a picture with no code in it gives the toast, and the preview stays. */
    @Test
    public void g129_albumPictureWithoutCode() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scanFromAlbum(blank);
        host.await("toast", () -> "The QR code can't be verified".equals(host.toast()));
        assertTrue(host.current() instanceof com.taltevan.activity.PhotoPreviewActivity);
    }

    /** The scanner's album: the picture, put in the phone's album, is previewed and its code read. */
    private void scanFromAlbum(Bitmap picture) throws Exception {
        String path = host.addPhoto("Camera", "code.png", Color.WHITE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openScanner();
        host.clickText("Album");
        host.await(com.taltevan.activity.PhotoAlbumActivity.class);
        host.clickInRow("Camera", R.id.cover);
        host.await(com.taltevan.activity.PhotoSelectActivity.class);
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) host.view(R.id.photo_select_pull)).getRefreshableView();
        host.await("1 photo", () -> grid.getChildCount() == 1);
        host.tap(grid.getChildAt(0).findViewById(R.id.cover));
        host.await(com.taltevan.activity.PhotoPreviewActivity.class);
        host.menu(R.id.item_first);
    }

    @Test
    public void q10_scanLinkOpensBrowser() {
        assertTrue(openScanner().decode(code("https://www.example.org/news")));
        WebBroswerActivity web = host.await(WebBroswerActivity.class);
        assertEquals("https://www.example.org/news", web.getIntent().getStringExtra("web_url"));
    }
}
