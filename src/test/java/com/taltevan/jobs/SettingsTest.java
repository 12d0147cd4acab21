package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.taltevan.activity.AboutActivity;
import com.taltevan.activity.ClearMemoryDataActivity;
import com.taltevan.activity.CommonSettingActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.GroupsMsgSettingActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.MsgPromptSettingActivity;
import com.taltevan.activity.MsgReceiveSettingActivity;
import com.taltevan.activity.OpenSourceDescriptionActivity;
import com.taltevan.activity.SettingActivity;
import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.host.AppHost;
import com.taltevan.misc.AppVersion;
import com.taltevan.widget.CCWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Settings: the about page, message prompts, the common settings and clearing stored data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs Alice in and opens Me, Settings, then the row id. */
    private void openSetting(int row) {
        host.logIn("8000001", "alice123");
        openSettingFromMain(host, row);
    }

    /** From the main screen, opens Me, Settings, then the row id. */
    static void openSettingFromMain(AppHost host, int row) {
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.await(SettingActivity.class);
        host.click(row);
    }

    private String webPage() {
        host.await(WebBroswerActivity.class);
        WebView web = ((CCWebView) host.view(R.id.cc_webview)).getWebView();
        return shadowOf(web).getLastLoadedUrl();
    }

    private String s(int id) {
        return host.app.getString(id);
    }

    @Test
    public void a01_homePage() {
        openSetting(R.id.cvAboutZallaRixYun);
        host.await(AboutActivity.class);
        host.click(R.id.textView_cc_link);
        assertEquals(s(R.string.cc_link_address), webPage());
    }

    /** A02: a newer version is out; a tap downloads it (again after a failure), then a tap installs it. */
    @Test
    public void a02_versionUpdate() {
        host.server.release(AppVersion.getVersionCode(host.app) + 1, "taltevan.apk");
        openSetting(R.id.cvAboutZallaRixYun);
        host.await(AboutActivity.class);
        host.awaitTexts(s(R.string.new_version_click_to_download));
        host.click(R.id.cvVersionUpdate);
        host.awaitTexts(s(R.string.new_version_fail_to_download));
        host.server.putFile("taltevan.apk", new byte[] {1, 2, 3});
        host.click(R.id.cvVersionUpdate);
        host.awaitTexts(s(R.string.new_version_click_to_update));
        host.click(R.id.cvVersionUpdate);
        assertEquals("application/vnd.android.package-archive", host.outside.get(host.outside.size() - 1).getType());
    }

    /** Q83: the log page (no way in but its ActivitySwitcher call) sends a user's upload; unpicked dates go as 0. */
    @Test
    public void q83_uploadLogs() {
        MainActivity main = host.logIn("8000001", "alice123");
        com.taltevan.activity.ActivitySwitcher.openGetNormalLog(main);
        host.await(com.taltevan.activity.config.GetNormalLogActivity.class);
        host.type(R.id.userIDEt, "8000002");
        host.click(R.id.uploadBtn);
        host.await("command kept", () -> "0,0".equals(host.server.peek("8000001", "log.8000002")));
    }

    @Test
    public void a03_versionDescription() {
        openSetting(R.id.cvAboutZallaRixYun);
        host.await(AboutActivity.class);
        host.click(R.id.cvVersionDescription);
        assertTrue(webPage().contains(s(R.string.version_descriptions)));
    }

    @Test
    public void a04_g124_openSourceDescription() {
        openSetting(R.id.cvAboutZallaRixYun);
        host.await(AboutActivity.class);
        host.click(R.id.cvOpenDescription);
        host.await(OpenSourceDescriptionActivity.class);
        host.awaitTexts(s(R.string.opensource_description));
    }

    @Test
    public void g90_messagePromptKept() {
        openSetting(R.id.cvNewMsgNotify);
        host.await(MsgPromptSettingActivity.class);
        assertTrue(((CheckBox) host.view(R.id.cb_msg_vibrate)).isChecked());
        host.click(R.id.cb_msg_vibrate);
        host.menu(android.R.id.home);
        host.await(SettingActivity.class);
        host.click(R.id.cvNewMsgNotify);
        host.await(MsgPromptSettingActivity.class);
        assertFalse(((CheckBox) host.view(R.id.cb_msg_vibrate)).isChecked());
        assertTrue(((CheckBox) host.view(R.id.cb_msg_voice)).isChecked());
    }

    @Test
    public void a108_a109_a110_choicesKept() throws Exception {
        openSetting(R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvEarphoneMode);
        host.click(R.id.recordingCVRL);
        host.clickDialog(s(R.string.only_send_recording));
        host.click(R.id.cv_change_voice);
        host.clickDialog(s(R.string.old_uncle_voice));
        host.back();
        host.await(SettingActivity.class);
        host.click(R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.awaitTexts(s(R.string.only_send_recording), s(R.string.old_uncle_voice));
        assertTrue(((com.taltevan.widget.CommonViewRL) host.view(R.id.cvEarphoneMode)).isChecked());
        // A109 holds after a relaunch and after a typed login; Bob, next on the phone, has the default
        host.back();
        host = host.relaunch();
        recordingShownThenLogOut(R.string.only_send_recording);
        host.typeLogIn("8000001", "alice123");
        recordingShownThenLogOut(R.string.only_send_recording);
        host.typeLogIn("8000002", "bob123");
        recordingShownThenLogOut(R.string.send_recording_and_text_in_same_time);
    }

    /** From the main screen, General shows the voice message choice text; then the user logs out. */
    private void recordingShownThenLogOut(int text) {
        openSettingFromMain(host, R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.awaitTexts(s(text));
        host.back();
        host.click(R.id.btn_exit_login);
        host.clickDialog(s(R.string.logout_current_account_without_deleting));
        host.await(com.taltevan.activity.LoginActivity.class);
    }

    /** A111: Alice's private chat with Bob, held on the server for his phone, is gone from the server and her list. */
    @Test
    public void a111_deleteAllChats() {
        host.server.addDeviceKey("8000002", "bob-phone", android.util.Base64.encodeToString(
                com.taltevan.misc.RsaUtil.generateKeyPair().getPublic().getEncoded(), android.util.Base64.NO_WRAP));
        host.logIn("8000001", "alice123");
        host.menu(R.id.item_first);
        host.await(com.taltevan.activity.SafeChatHomeActivity.class);
        host.clickText("Start a private chat");
        host.awaitTexts("Bob");
        host.clickRow("Bob");
        host.await(com.taltevan.activity.SafeChatActivity.class);
        host.type(R.id.edit_msg, "See you at six");
        host.tap(host.view(R.id.input_bar).findViewById(R.id.msg_send));
        host.await("held for Bob", () -> !host.server.peek("8000002", "private").isEmpty());
        host.back();
        host.awaitTexts("See you at six");
        // back through the private chat list and the screens under it to the main screen
        for (int i = 0; i < 4 && !(host.current() instanceof MainActivity); i++) {
            host.back();
        }
        host.await(MainActivity.class);
        openSettingFromMain(host, R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvDeleteAllMsg);
        host.clickDialog(s(R.string.delete_all));
        host.await("cleared", () -> s(R.string.clear_finished).equals(host.toast()));
        assertEquals("", host.server.peek("8000002", "private"));
        host.back();
        host.back();
        host.await(MainActivity.class);
        host.menu(R.id.item_first);
        host.await(com.taltevan.activity.SafeChatHomeActivity.class);
        host.awaitTexts("No private chats yet");
        assertFalse(host.texts().contains("See you at six"));
    }

    /** A105: the copy of a photo Alice sent, kept in the app's picture cache, goes when she clears the cache. */
    @Test
    public void a105_clearCache() throws Exception {
        host.addPhoto("Camera", "red.png", android.graphics.Color.RED);
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(com.taltevan.activity.ChatActivity.class);
        host.click(R.id.send_picture);
        host.tickPhotos("Camera", 1);
        host.click(R.id.btn_send);
        host.await("picture sent", () -> host.server.peekChat("bob", 0, 10001).contains("[Picture]"));
        java.io.File cache = new java.io.File(com.taltevan.core.MainApp.getInstance().getFileUtils().getDirectory("U_IMG"));
        assertTrue(cache.list().length > 0);
        host.back();
        host.await(MainActivity.class);
        openSettingFromMain(host, R.id.cvCommon);
        host.await(CommonSettingActivity.class);
        host.click(R.id.cvClearMemoryData);
        host.await(ClearMemoryDataActivity.class);
        host.click(R.id.cvClearMemory);
        host.clickDialog(s(R.string.clear));
        host.await("cleared", () -> s(R.string.clear_data_fin).equals(host.toast()));
        assertTrue(!cache.exists() || cache.list().length == 0);
    }

    /** Logs Alice in and opens the message settings of her groups and channels (its ActivitySwitcher call). */
    private void openGroupsMsgSetting() {
        ActivitySwitcher.openGroupsMsgSetting(host.logIn("8000001", "alice123"));
        host.await(GroupsMsgSettingActivity.class);
        host.awaitTexts("Weekend hikers", "Book club");
    }

    /** G17: each section lists its groups, or the placeholder when it has none; the channels tab lists channels. */
    @Test
    public void g17_groupsAndChannelsBySetting() {
        openGroupsMsgSetting();
        String none = s(R.string.no_setting_normal_group);
        assertEquals(java.util.Arrays.asList(s(R.string.receive_and_remind), "Weekend hikers", "Book club", s(R.string.receive_not_remind), none,
                s(R.string.not_receive_not_remind), none), host.texts().subList(3, 10));
        host.click(R.id.tv_tab_channels);
        host.awaitTexts("Company news", s(R.string.no_setting_channel));
    }

    /** G18: a group's new reminder mode moves its row to that section, where it stays after logging in again. */
    @Test
    public void g18_changedModeMovesRow() {
        openGroupsMsgSetting();
        host.clickRow("Book club");
        host.await(MsgReceiveSettingActivity.class);
        host.click(R.id.rb_receive_silent);
        host.back();
        host.await(GroupsMsgSettingActivity.class);
        host.await("moved", () -> host.texts().indexOf("Book club") > host.texts().indexOf(s(R.string.receive_not_remind)));
        host.back();
        host.logOut();
        openGroupsMsgSetting();
        host.await("kept", () -> host.texts().indexOf("Book club") > host.texts().indexOf(s(R.string.receive_not_remind)));
    }
}
