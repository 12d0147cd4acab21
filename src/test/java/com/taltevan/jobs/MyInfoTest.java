/*
 * Drives the app through an AppHost to check the My information screen, its editors for nickname,
 * gender and signature, and the invitation code screen reached from the Me tab. Each editor test
 * starts from openMyInformation, changes one field and saves with the first menu item. It then
 * checks both the text shown back on My information and the value the host's server holds for
 * account 8000001. Every test gets a fresh AppHost in setUp that tearDown stops, so no state
 * carries from one test to the next.
 */
package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.taltevan.activity.HeadPhotoPreviewActivity;
import com.taltevan.activity.ModifyGenderActivity;
import com.taltevan.activity.ModifyNickNameActivity;
import com.taltevan.activity.ModifySignatureActivity;
import com.taltevan.activity.MyInformationActivity;
import com.taltevan.activity.QRCodeDetailActivity;
import com.taltevan.activity.RegisterCodeActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** My information and its editors, my invitation code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyInfoTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Looks up a string resource through the app under test, so expected toasts and labels come
     * from the app's own resources rather than literals.
     */
    private String s(int id) {
        return host.app.getString(id);
    }

    /** Logs Alice in and opens My information from the header of the Me tab. */
    private void openMyInformation() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.rl_brief_intro);
        host.await(MyInformationActivity.class);
        // Waiting for these four texts makes sure the profile data is shown before a test taps any
        // row or edits a field.
        host.awaitTexts("Alice", "8000001", "138******01", "Out hiking most weekends");
    }

    @Test
    public void g93_g94_g96_informationShown() {
        openMyInformation();
        host.click(R.id.cvMyQrCode);
        host.await(QRCodeDetailActivity.class);
        host.back();
        host.click(R.id.rl_head);
        host.await(HeadPhotoPreviewActivity.class);
    }

    @Test
    public void g84_g95_nickname() {
        openMyInformation();
        host.click(R.id.cvName);
        host.await(ModifyNickNameActivity.class);
        // The name is only two spaces; the toast expected next shows that a whitespace-only name
        // is refused like an empty one.
        host.type(R.id.et_nick_name, "  ");
        host.menu(R.id.item_first);
        host.await("refused", () -> s(R.string.input_name_please).equals(host.toast()));
        host.type(R.id.et_nick_name, "Alicia");
        host.menu(R.id.item_first);
        host.await(MyInformationActivity.class);
        host.awaitTexts("Alicia");
        assertEquals("Alicia", host.server.peek("8000001", "nick"));
    }

    @Test
    public void g80_gender() {
        openMyInformation();
        host.click(R.id.cvGender);
        host.await(ModifyGenderActivity.class);
        host.menu(R.id.item_first);
        // Saving before a gender is picked must be refused; choosing the woman row afterwards
        // saves, and the server stores it as "2" under gender.
        host.await("refused", () -> s(R.string.please_set_your_gender).equals(host.toast()));
        host.click(R.id.rl_gender_woman);
        host.menu(R.id.item_first);
        host.await(MyInformationActivity.class);
        host.awaitTexts(s(R.string.gender_woman));
        assertEquals("2", host.server.peek("8000001", "gender"));
    }

    @Test
    public void g87_signature() {
        openMyInformation();
        host.click(R.id.cvSignature);
        host.await(ModifySignatureActivity.class);
        host.type(R.id.et_signature, "Back from the hills");
        host.menu(R.id.item_first);
        host.await(MyInformationActivity.class);
        host.awaitTexts("Back from the hills");
        assertEquals("Back from the hills", host.server.peek("8000001", "signature"));
    }

    @Test
    public void g72_q16_q17_q18_invitationCode() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.cvInvitationCode);
        host.await(RegisterCodeActivity.class);
        // The screen shows the code with a space between characters, while the copy below must put
        // the unspaced INV8000001 on the clipboard.
        host.awaitTexts("I N V 8 0 0 0 0 0 1");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        host.click(R.id.tv_copy);
        assertEquals(s(R.string.invitation_code_copy_success), host.toast());
        assertEquals("INV8000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The invite button replaces the clip with a link; only its ending is checked, so the part
        // before /invite/ is left open by this test.
        host.click(R.id.btn_invite_friend);
        assertEquals(s(R.string.invitation_url_copy_success), host.toast());
        assertEquals(true, clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/invite/INV8000001"));
    }
}
