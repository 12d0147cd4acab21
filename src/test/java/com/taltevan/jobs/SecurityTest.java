/*
 * Robolectric tests that drive the app's security screens through an AppHost, one fresh host per
 * test that is stopped afterwards. Each test logs in through openSecurity to reach the security
 * overview, then taps rows, keypad keys and dialog buttons and waits for the expected activity,
 * text, toast or value on host.server. The lock-code tests share setLockCode, which must start on
 * the overview and leaves the lock settings open with code 1234 on. The device tests read what
 * host.server recorded, such as the texted code and the new-device switch, to check both sides.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.GridView;

import com.taltevan.activity.AccountAndSecurityActivity;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ContactBlackListActivity;
import com.taltevan.activity.InputCodeActivity;
import com.taltevan.activity.LoginActivity;
import com.taltevan.activity.SecurityCodeActivity;
import com.taltevan.activity.SecurityDetailActivity;
import com.taltevan.activity.SecurityManagementActivity;
import com.taltevan.activity.SetCodeActivity;
import com.taltevan.activity.SettingActivity;
import com.taltevan.activity.deviceSmsVerify.DeviceConfirmActivity;
import com.taltevan.activity.deviceSmsVerify.PhoneVerifyActivity;
import com.taltevan.host.AppHost;
import com.taltevan.widget.CommonViewRL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Security: the overview, the app lock code and its fingerprint unlock, who may find me, devices and their verification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecurityTest {
    /**
     * Built anew in setUp for each test, so no login, lock code or server state carries from one
     * test to the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs Alice in and opens Me, Settings, Security. */
    private SecurityManagementActivity openSecurity() {
        return openSecurity("8000001", "alice123");
    }

    private SecurityManagementActivity openSecurity(String account, String password) {
        host.logIn(account, password);
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.await(SettingActivity.class);
        host.click(R.id.cvSafeSetting);
        return host.await(SecurityManagementActivity.class);
    }

    /**
     * Resolves a string resource, so assertions match the app's own wording rather than a copy of
     * it.
     */
    private String s(int id) {
        return host.app.getString(id);
    }

    /**
     * Casts the view to CommonViewRL, so it only works for switch rows of that widget type; any
     * other id throws ClassCastException.
     */
    private boolean checked(int id) {
        return ((CommonViewRL) host.view(id)).isChecked();
    }

    /** Taps the digits on the lock-code keypad. */
    private void keys(String digits) {
        GridView pad = (GridView) host.view(R.id.keyboardLayout);
        for (char c : digits.toCharArray()) {
            // Keypad children are laid out 1 to 9 at positions 0 to 8, with 0 at position 10, so
            // '1' taps child 0, '9' taps child 8 and '0' taps child 10; child 9 is never tapped
            // here.
            host.clickRow(pad.getChildAt(c == '0' ? 10 : c - '1'));
        }
        // Lets the pad's handling of the last digit run before the caller checks which screen or
        // text follows.
        host.runFor(50);
    }

    /** From the security overview, sets the lock code 1234 and comes back to the lock settings. */
    private void setLockCode() {
        host.click(R.id.cvSecurityCode);
        host.await(SecurityCodeActivity.class);
        host.click(R.id.securityCodeCV);
        host.await(SetCodeActivity.class);
        keys("1234");
        // The second entry confirms the first; only a matching pair returns to the lock settings.
        keys("1234");
        host.await(SecurityCodeActivity.class);
        assertTrue(checked(R.id.securityCodeCV));
    }

    @Test
    public void q47_overview() {
        openSecurity();
        // Before any lock code is set the overview shows these three labels; the literal is
        // matched exactly as the app displays it.
        host.awaitTexts(s(R.string.disable), "未设置", s(R.string.open_single));
    }

    @Test
    public void q48_rowsOpenScreens() {
        openSecurity();
        host.click(R.id.cvFindSecurityDetail);
        host.await(SecurityDetailActivity.class);
        host.back();
        host.click(R.id.cvBlackList);
        host.await(ContactBlackListActivity.class);
        host.back();
        host.click(R.id.cvSecurityCode);
        host.await(SecurityCodeActivity.class);
    }

    @Test
    public void q49_lockCodeOnAndOff() {
        openSecurity();
        setLockCode();
        // Jumps straight to the overview from whatever screen is current; the cast needs that
        // screen to be a BaseActivity.
        ActivitySwitcher.openSecurityManagement((BaseActivity) host.current());
        host.await(SecurityManagementActivity.class);
        host.awaitTexts(s(R.string.enable));
        // with the code on, the row asks for it before the lock settings open
        host.click(R.id.cvSecurityCode);
        host.await(SetCodeActivity.class);
        keys("1234");
        host.await(SecurityCodeActivity.class);
        host.click(R.id.securityCodeCV);
        // Tapping the switch while the code is on turns it off at once, without asking for the
        // code again.
        assertTrue(!checked(R.id.securityCodeCV));
    }

    @Test
    public void q50_q51_lockOptions() {
        openSecurity();
        setLockCode();
        host.click(R.id.autoLock);
        host.clickDialog(s(R.string.five_minutes_latter));
        host.click(R.id.cr_hide_on_recent);
        // Turning on hide-on-recent sets FLAG_SECURE on the current window, which keeps its
        // content out of screenshots and the recents preview.
        assertTrue((host.current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        host.click(R.id.fingerPrintUnlock);
        // The five-minute choice must still show, proving the auto-lock pick stuck before the
        // fingerprint dialog is read.
        host.awaitTexts(s(R.string.five_minutes_latter));
        assertTrue(host.dialogTexts().contains(s(R.string.open_finger_for_forget)));
        // a wrong old code is refused when changing it
        host.clickDialog(s(R.string.finger_close));
        host.click(R.id.changeLockCode);
        host.await(SetCodeActivity.class);
        keys("9999");
        host.awaitTexts(s(R.string.old_lock_code_error_please_retry));
        // the right old code, then a new one twice, changes it
        keys("1234");
        keys("5678");
        keys("5678");
        host.await(SecurityCodeActivity.class);
        assertEquals(s(R.string.lock_code_change_success), host.toast());
    }

    @Test
    public void g29_lockOnReturn() {
        openSecurity();
        setLockCode();
        host.leaveAndReturn();
        host.await(InputCodeActivity.class);
        keys("4321");
        // The count is the tries left: five are allowed, so after one wrong code 4 remain.
        host.awaitTexts(String.format(s(R.string.code_error_please_re_login), 4));
        keys("1234");
        host.await(SecurityCodeActivity.class);
    }

    @Test
    public void g30_fingerprintUnlocks() {
        // The shadow is set up before login so the lock screen later finds fingerprint hardware
        // and one enrolled fingerprint.
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(
                host.app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        openSecurity();
        setLockCode();
        host.leaveAndReturn();
        host.await(InputCodeActivity.class);
        // Four failed scans in a row make the lock screen fall back to asking for the code.
        for (int i = 0; i < 4; i++) {
            finger.authenticationFails();
        }
        host.runFor(50);
        assertEquals(s(R.string.please_use_code_unlock), host.toast());
        // The fingerprint option must be tapped again to start a new scan before the successful
        // one can unlock.
        host.click(R.id.use_finger_print_verify);
        finger.authenticationSucceeds();
        host.await(SecurityCodeActivity.class);
    }

    @Test
    public void g29_fifthWrongCodeLogsOut() {
        openSecurity();
        setLockCode();
        host.leaveAndReturn();
        host.await(InputCodeActivity.class);
        // Sixteen zeros are four wrong four-digit codes, leaving one try; a fifth wrong code below
        // ends the session at the login screen.
        keys("0000000000000000");
        host.awaitTexts(s(R.string.code_error_please_try_last_time));
        keys("0000");
        host.await(LoginActivity.class);
    }

    /** After four wrong codes the right one still unlocks, keeping the account. */
    @Test
    public void g29_rightCodeOnLastTry() {
        openSecurity();
        setLockCode();
        host.leaveAndReturn();
        host.await(InputCodeActivity.class);
        keys("0000000000000000");
        host.awaitTexts(s(R.string.code_error_please_try_last_time));
        keys("1234");
        host.await(SecurityCodeActivity.class);
    }

    @Test
    public void q54_q84_q85_newDeviceVerification() {
        openSecurity();
        host.click(R.id.cvFindSecurityDetail);
        host.await(SecurityDetailActivity.class);
        // Waits for the detail screen to load the account's data before its switch is tapped.
        host.await("phone known", () -> !host.texts().isEmpty());
        host.click(R.id.newDeviceAuthCRL);
        host.await(DeviceConfirmActivity.class);
        host.click(R.id.confirmBtn);
        // The confirm dialog's positive button carries the delete label; tapping it leads on to
        // phone verification.
        host.clickDialog(s(R.string.delete));
        host.await(PhoneVerifyActivity.class);
        host.click(R.id.verifyCodeBtn);
        // The server records the code it texts; the test reads it back instead of receiving an
        // SMS.
        host.await("code texted", () -> host.server.peek("8000001", "smsCode") != null);
        // Six zeros stand for a wrong code, which the app must refuse with a toast before the real
        // one is tried.
        host.type(R.id.etVerify, "000000");
        host.click(R.id.confirmBtn);
        host.await("refused", () -> s(R.string.sms_verify_code_fail_please_retry).equals(host.toast()));
        host.type(R.id.etVerify, host.server.peek("8000001", "smsCode"));
        host.click(R.id.confirmBtn);
        // Checks the server side first, then that both the detail screen and device management
        // show the switch on.
        host.await("server switch", () -> "1".equals(host.server.peek("8000001", "deviceVerify")));
        host.await(SecurityDetailActivity.class);
        host.await("switch on", () -> checked(R.id.newDeviceAuthCRL));
        host.click(R.id.cvAccountDeviceManagement);
        host.await(AccountAndSecurityActivity.class);
        host.await("switch on in device management", () -> checked(R.id.newDeviceAuthCRL));
    }

    @Test
    public void q54_noPhoneSendsToSecurityCenter() {
        // Bob's account has no phone number, so the switch sends him to a web page instead of
        // verification.
        openSecurity("8000002", "bob123");
        host.click(R.id.cvFindSecurityDetail);
        host.await(SecurityDetailActivity.class);
        host.click(R.id.newDeviceAuthCRL);
        host.await(com.taltevan.activity.WebBroswerActivity.class);
        assertEquals(s(R.string.open_this_function_need_phone_num), host.toast());
    }

    /** Q55, A05-A07: device management lists the PC; it is removed and logged out. */
    @Test
    public void q55_a05_a06_a07_otherDeviceRemoved() throws Exception {
        openSecurity();
        // Simulates a second device logged in to Alice's account so it appears in her device list.
        stubserver.OtherDevice pc = new stubserver.OtherDevice(host.server, "8000001", "pc-1", "Office PC");
        host.await("PC online", pc::isLoggedIn);
        host.click(R.id.cvFindSecurityDetail);
        host.await(SecurityDetailActivity.class);
        host.click(R.id.cvAccountDeviceManagement);
        host.await(AccountAndSecurityActivity.class);
        host.awaitTexts(s(R.string.my_equipment), "pc-1");
        host.clickRow("pc-1");
        // Deleting the row must log that device out on the server as well as drop it from the
        // list.
        host.clickDialog(s(R.string.delete));
        host.await("PC logged out", () -> !pc.isLoggedIn());
        host.await("row gone", () -> !host.texts().contains("pc-1"));
        host.click(R.id.newDeviceAuthCRL);
        host.await(DeviceConfirmActivity.class);
    }
}
