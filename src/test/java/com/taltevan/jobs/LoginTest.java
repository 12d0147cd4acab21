package com.taltevan.jobs;

import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The login screen: password and SMS logins, saved accounts, refusals and the picture code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Types account and password on the login screen and taps Log in. */
    private void tryLogin(String account, String password) {
        host.type(R.id.username, account);
        host.type(R.id.pwd, password);
        host.click(R.id.login);
    }

    private void awaitToast(String text) {
        host.await("toast " + text, () -> text.equals(host.toast()));
    }

    @Test
    public void g43_loginRefused() {
        host.launch();
        host.await(LoginActivity.class);
        tryLogin("800000", "alice123");
        awaitToast(host.app.getString(R.string.user_not_allowable));
        tryLogin("8000099", "alice123");
        awaitToast("This account does not exist");
        tryLogin("8000001", "wrong");
        awaitToast("Wrong account or password");
        host.await(LoginActivity.class);
    }

    @Test
    public void g40_pictureCodeAfterWrongPasswords() throws Exception {
        host.launch();
        host.await(LoginActivity.class);
        for (int i = 0; i < 3; i++) {
            tryLogin("8000001", "wrong" + i);
            awaitToast("Wrong account or password");
            org.robolectric.shadows.ShadowToast.reset();
        }
        tryLogin("8000001", "alice123");
        awaitToast("Please enter the code in the picture");
        host.await("picture code dialog", () -> host.dialogTexts().contains(host.app.getString(R.string.need_enter_image_code)));
        // a code drawn for another device (its login to this account) is refused, and a new picture comes
        java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(host.server.getLoginServerUrl() + "check_login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("account=8000001&password=x&device_id=another".getBytes("UTF-8"));
        other.getInputStream().close();
        host.typeDialog(host.server.peek("8000001", "imageCode"));
        host.clickDialog(host.app.getString(R.string.confirm));
        host.await("a new picture", () -> host.dialogTexts().contains(host.app.getString(R.string.need_enter_image_code)));
        // a tap on the picture draws another for this device
        String shown = host.server.peek("8000001", "imageCode");
        android.view.View picture = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_image);
        host.await("the picture shown", () -> picture.getWidth() > 0);
        host.tap(picture);
        host.await("another picture", () -> !shown.equals(host.server.peek("8000001", "imageCode")));
        host.typeDialog(host.server.peek("8000001", "imageCode"));
        host.clickDialog(host.app.getString(R.string.confirm));
        host.await(MainActivity.class);
    }

    /** G46: a release that must be installed stops the login and is downloaded (Retry after a failure), then installed. */
    @Test
    public void g46_forcedUpdateAtLogin() throws Exception {
        host.server.seed("release " + (com.taltevan.misc.AppVersion.getVersionCode(host.app) + 1) + " taltevan.apk force");
        host.launch();
        host.await(LoginActivity.class);
        tryLogin("8000001", "alice123");
        String failed = host.app.getString(R.string.new_version_fail_to_download);
        host.await("download failed", () -> host.dialogTexts().contains(failed));
        host.server.putFile("taltevan.apk", new byte[] {1, 2, 3});
        host.clickDialog(host.app.getString(R.string.widget_retry));
        host.await("installer", () -> host.outside.stream().anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType())));
        org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dlg_message) != null
                && host.app.getString(R.string.downloading_update).equals(((android.widget.TextView) d.findViewById(R.id.dlg_message)).getText().toString())));
        org.junit.Assert.assertSame(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void g37_smsLogin() {
        host.launch();
        host.await(LoginActivity.class);
        host.click(R.id.txt_message_checking);
        host.awaitTexts("+86");
        host.type(R.id.et_phone, "13800000001");
        host.click(R.id.btn_get_verify_code);
        host.await("code texted", () -> host.server.peek("8000001", "loginCode") != null);
        host.runFor(200);
        host.type(R.id.et_verify, host.server.peek("8000001", "loginCode"));
        host.click(R.id.login);
        host.await(MainActivity.class);
    }

    /** Logs Alice in and out again, keeping her as a saved account of the login screen. */
    private void loggedOut() {
        host.logIn("8000001", "alice123");
        host.logOut();
    }

    /** Opens the saved-accounts list under the account field. */
    private android.widget.ListView savedAccounts() {
        host.click(R.id.pull_down);
        host.runFor(300);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow();
        org.junit.Assert.assertTrue(popup.isShowing());
        return (android.widget.ListView) popup.getContentView();
    }

    /** The e-mail or account name each saved account shows in the list. */
    private java.util.List<String> savedNames(android.widget.ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.email)).getText().toString());
        }
        return names;
    }

    /** G38/G39: Carol by e-mail, Bob and Alice log in and out keeping their data; each stays listed, and picking one logs in as its user (the Me tab shows their name and ID), Bob five times in a row. */
    @Test
    public void g38_pickSavedAccount() {
        host.logIn("carol@mail.example", "carol123");
        host.logOut();
        tryLogin("8000002", "bob123");
        host.await(MainActivity.class);
        host.logOut();
        tryLogin("8000001", "alice123");
        host.await(MainActivity.class);
        host.logOut();
        String[][] users = {{"carol@mail.example", "Carol", "8000003"}, {"8000001", "Alice", "8000001"}, {"8000002", "Bob", "8000002"},
                {"8000002", "Bob", "8000002"}, {"8000002", "Bob", "8000002"}, {"8000002", "Bob", "8000002"}, {"8000002", "Bob", "8000002"}};
        for (String[] user : users) {
            String name = user[0];
            android.widget.ListView list = savedAccounts();
            java.util.List<String> names = savedNames(list);
            org.junit.Assert.assertEquals(3, names.size());
            int i = names.indexOf(name);
            host.clickRow(list.getChildAt(i));
            host.runFor(100);
            org.junit.Assert.assertEquals(name, ((android.widget.TextView) host.view(R.id.username)).getText().toString());
            host.click(R.id.login);
            host.await(MainActivity.class);
            host.awaitTexts("Weekend hikers");
            host.clickText("Me");
            host.awaitTexts(user[1], user[2]);
            host.logOut();
        }
        org.junit.Assert.assertEquals(3, savedNames(savedAccounts()).size());
    }

    /** G39: Carol's saved account (kept by Cancel, then deleted), then Alice's, shown in the field, leave the list, also on the login screen opened again. */
    @Test
    public void g39_deleteSavedAccount() {
        host.logIn("carol@mail.example", "carol123");
        host.logOut();
        loggedOut();
        for (String button : new String[] {host.app.getString(R.string.cancel), host.app.getString(R.string.delete)}) {
            android.widget.ListView list = savedAccounts();
            org.junit.Assert.assertEquals(2, savedNames(list).size());
            host.tap(list.getChildAt(savedNames(list).indexOf("carol@mail.example")).findViewById(R.id.delete));
            host.runFor(100);
            host.clickDialog(button);
        }
        android.widget.ListView list = savedAccounts();
        org.junit.Assert.assertEquals(java.util.Arrays.asList("8000001"), savedNames(list));
        host.tap(list.getChildAt(0).findViewById(R.id.delete));
        host.runFor(100);
        host.clickDialog(host.app.getString(R.string.delete));
        org.junit.Assert.assertEquals("", ((android.widget.TextView) host.view(R.id.username)).getText().toString());
        org.junit.Assert.assertEquals(android.view.View.GONE, host.view(R.id.pull_down).getVisibility());
        host.launch();
        host.await(LoginActivity.class);
        org.junit.Assert.assertEquals("", ((android.widget.TextView) host.view(R.id.username)).getText().toString());
        org.junit.Assert.assertEquals(android.view.View.GONE, host.view(R.id.pull_down).getVisibility());
    }

    /** Logging out deleting the local data removes Alice's (by digit id) and Carol's (by e-mail) folders and saved accounts (Bob's stays); they log in again by typing. */
    @Test
    public void g36_logoutDeletingLocalData() {
        host.logIn("8000002", "bob123");
        host.logOut();
        for (String[] user : new String[][] {{"8000001", "alice123", "8000001"}, {"carol@mail.example", "carol123", "8000003"}}) {
            tryLogin(user[0], user[1]);
            host.await(MainActivity.class);
            host.clickText("Me");
            host.click(R.id.cvSetting);
            host.click(R.id.btn_exit_login);
            host.clickDialog(host.app.getString(R.string.logout_current_account_with_deleting));
            host.await(LoginActivity.class);
            org.junit.Assert.assertFalse(new java.io.File(host.app.getFilesDir(), "user/" + user[2]).exists());
        }
        host.launch();
        host.await(LoginActivity.class);
        org.junit.Assert.assertEquals(java.util.Arrays.asList("8000002"), savedNames(savedAccounts()));
        tryLogin("carol@mail.example", "carol123");
        host.await(MainActivity.class);
        host.logOut();
        tryLogin("8000001", "alice123");
        host.await(MainActivity.class);
    }

    private String webPage() {
        host.await(com.taltevan.activity.WebBroswerActivity.class);
        android.webkit.WebView web = ((com.taltevan.widget.CCWebView) host.view(R.id.cc_webview)).getWebView();
        return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void g41_webLinks() {
        host.launch();
        host.await(LoginActivity.class);
        host.click(R.id.txt_find_pass);
        org.junit.Assert.assertTrue(webPage().contains("findpwd"));
        host.back();
        host.await(LoginActivity.class);
        host.click(R.id.txt_reg_inc);
        org.junit.Assert.assertTrue(webPage().contains("showlogin=1"));
        host.back();
        host.await(LoginActivity.class);
        host.click(R.id.txt_online_service);
        org.junit.Assert.assertEquals(host.server.getLoginServerUrl(), webPage());
    }

    @Test
    public void g44_credentialsFromAnotherScreen() {
        host.launch();
        LoginActivity login = host.await(LoginActivity.class);
        // the login server takes a password only in the form the app sends it, its MD5
        com.taltevan.activity.ActivitySwitcher.openLoginWithCredentials(login, 2, "8000001", "alice123");
        awaitToast("Wrong account or password");
        com.taltevan.activity.ActivitySwitcher.openLoginWithCredentials(host.await(LoginActivity.class), 2, "8000001",
                com.taltevan.misc.DigestUtil.md5Hex("alice123"));
        host.await(MainActivity.class);
    }

    @Test
    public void g45_g38_g25_loggedOutByOtherDevice() throws Exception {
        host.logIn("8000002", "bob123");
        host.logOut();
        tryLogin("8000001", "alice123");
        host.await(MainActivity.class);
        stubserver.OtherDevice pc = new stubserver.OtherDevice(host.server, "8000001", "pc-2", "Home PC");
        host.await("PC online", pc::isLoggedIn);
        pc.logOut(com.taltevan.misc.DeviceIdUtil.getDeviceId(host.app));
        host.await(LoginActivity.class);
        host.await("told why", () -> host.dialogTexts().contains("This device was logged out from another device"));
        // G38, G25: Bob's saved account is picked and logs in; the next relaunch starts with him
        host.clickDialog("OK");
        android.widget.ListView list = savedAccounts();
        host.clickRow(list.getChildAt(savedNames(list).indexOf("8000002")));
        host.click(R.id.login);
        host.await(MainActivity.class);
        host = host.relaunch();
        host.clickText("Me");
        host.awaitTexts("Bob", "8000002");
    }

    /** Erin turned on new-device verification elsewhere: her password is not enough on this phone. */
    private void newDevice() {
        host.launch();
        host.await(LoginActivity.class);
        tryLogin("8000005", "erin123");
        host.await(com.taltevan.activity.deviceSmsVerify.PhoneVerifyLoginActivity.class);
        host.awaitTexts("138******05");
    }

    @Test
    public void g43_q86_a109_newDeviceLogsInWithTextedCode() throws Exception {
        // she has an e-mail too, the name her saved record keeps (she types 8000005)
        host.server.seed("mail 10005 erin@mail.example");
        newDevice();
        host.click(R.id.pv_get_verify_code);
        host.await("code texted", () -> host.server.peek("8000005", "loginCode") != null);
        host.type(R.id.pv_verify, "000000");
        host.click(R.id.pv_confirmBtn);
        awaitToast("Wrong account or password");
        host.type(R.id.pv_verify, host.server.peek("8000005", "loginCode"));
        host.click(R.id.pv_confirmBtn);
        // the first start shows the guide
        host.await(com.taltevan.activity.AdvertGuideActivity.class);
        host.click(R.id.btn_known);
        host.await(MainActivity.class);
        // A109: her voice message choice holds at the restart, whose saved login signs her in under her uid
        SettingsTest.openSettingFromMain(host, R.id.cvCommon);
        host.click(R.id.recordingCVRL);
        host.clickDialog(host.app.getString(R.string.only_send_recording));
        host.back();
        // G25, G38: the phone restarts and she is logged in by herself; after a logout her saved account logs her in
        host = host.restart();
        host.launch();
        host.await(MainActivity.class);
        SettingsTest.openSettingFromMain(host, R.id.cvCommon);
        host.awaitTexts(host.app.getString(R.string.only_send_recording));
        host.back();
        host.back();
        host.clickText("Me");
        host.awaitTexts("Erin", "8000005");
        // and the saved record keeps her digit id and uid
        com.taltevan.objmgr.AccountObject saved = com.taltevan.objmgr.AccountObject.load(com.taltevan.core.MainApp.getInstance().getFileUtils().getDirectory("MISC"));
        org.junit.Assert.assertEquals("8000005 10005", saved.getDigitId() + " " + saved.getUid());
        host.logOut();
        android.widget.ListView list = savedAccounts();
        org.junit.Assert.assertEquals(java.util.Arrays.asList("erin@mail.example"), savedNames(list));
        host.clickRow(list.getChildAt(0));
        host.click(R.id.login);
        host.await(MainActivity.class);
        host.await("signed in", () -> com.taltevan.core.MainApp.getInstance().getNetworkStatus().getStatus() == 3);
        // G25 after a re-login: the next restart logs her in by herself too
        host = host.restart();
        host.launch();
        host.await(MainActivity.class);
        host.clickText("Me");
        host.awaitTexts("Erin", "8000005");
    }

    @Test
    public void q87_newDeviceOtherWays() {
        newDevice();
        host.click(R.id.pv_online_service);
        org.junit.Assert.assertTrue(webPage().contains("cs."));
        host.back();
        host.clickText("Back to login");
        host.await(LoginActivity.class);
    }

    /**
     * Q82: the connection settings (their button is hidden) open from the login screen; a login-server address typed
     * there, kept by the back arrow, is the one the login asks (nothing answers at this one).
     */
    @Test
    public void q82_connectionSettings() throws Exception {
        host.launch();
        LoginActivity login = host.await(LoginActivity.class);
        com.taltevan.activity.ActivitySwitcher.openConfigSetting(login);
        host.await(com.taltevan.activity.config.ConfigSettingActivity.class);
        host.awaitTexts(host.server.getLoginServerUrl());
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        host.type(host.textView(host.server.getLoginServerUrl()), "http://127.0.0.1:" + closed + "/");
        host.menu(android.R.id.home);
        host.await(LoginActivity.class);
        tryLogin("8000001", "alice123");
        awaitToast(host.app.getString(R.string.net_error_please_check));
        host.await(LoginActivity.class);
    }

    /** G26, G47: with no saved login the start opens the login screen, where back keeps the app. */
    @Test
    public void g47_backKeepsApp() {
        host.launch();
        LoginActivity login = host.await(LoginActivity.class);
        host.back();
        org.junit.Assert.assertFalse(login.isFinishing());
        org.junit.Assert.assertSame(login, host.current());
    }

    @Test
    public void g125_phoneArea() {
        host.launch();
        host.await(LoginActivity.class);
        host.click(R.id.txt_message_checking);
        host.click(R.id.phone_select_area);
        host.await(com.taltevan.activity.PhoneAreaActivity.class);
        host.clickText("+61");
        host.await(LoginActivity.class);
        host.awaitTexts("+61");
    }
}
