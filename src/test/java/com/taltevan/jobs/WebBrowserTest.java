package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.NorGroupInfoActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.SecurityManagementActivity;
import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.host.AppHost;
import com.taltevan.objects.HashKeys;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.serialization.QRScan.WebQRScanData;
import com.taltevan.widget.CCWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** The in-app browser: pages opened from the app's screens, page history, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebBrowserTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private WebView web() {
        return ((CCWebView) host.view(R.id.cc_webview)).getWebView();
    }

    @Test
    public void q76_readPageAndGoBack() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.cvHelpCenter);
        host.await(WebBroswerActivity.class);
        host.awaitTexts("Help and feedback");
        String page = shadowOf(web()).getLastLoadedUrl();
        assertTrue(page, page.endsWith("help.html"));
        // the engine (a device here) has followed a link in the page: back asks it for the page before, staying in the browser
        shadowOf(web()).setCanGoBack(true);
        host.back();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        assertTrue(host.current() instanceof WebBroswerActivity);
        // at the first page, back leaves the browser
        shadowOf(web()).setCanGoBack(false);
        host.back();
        host.await(MainActivity.class);
    }

    @Test
    public void q77_scannedTextAsPage() {
        BaseActivity main = host.logIn("8000001", "alice123");
        QRScanBase.defaultDealResultActivity(main, " Meet at the north gate ", false);
        host.await(WebBroswerActivity.class);
        assertEquals("Meet at the north gate", shadowOf(web()).getLastLoadDataWithBaseURL().data);
    }

    /** Q77: a scanned IP address is an address: the browser opens it as a page. */
    @Test
    public void q77_scannedIpAddressAsPage() {
        BaseActivity main = host.logIn("8000001", "alice123");
        QRScanBase.defaultDealResultActivity(main, "192.168.1.20:8080", false);
        host.await(WebBroswerActivity.class);
        assertEquals("http://192.168.1.20:8080", shadowOf(web()).getLastLoadedUrl());
    }

    /** Q78: the security center page, on the setting's web address (the stand-in server). */
    @Test
    public void q78_securityCenterPage() {
        host.logIn("8000001", "alice123");
        host.clickText("Me");
        host.click(R.id.cvSetting);
        host.click(R.id.cvSafeSetting);
        host.await(SecurityManagementActivity.class);
        host.click(R.id.cvSecurityCenter);
        host.await(WebBroswerActivity.class);
        host.awaitTexts("Security");
        assertEquals(host.server.getLoginServerUrl() + "securitycenter.html?equipment=android&state=0", shadowOf(web()).getLastLoadedUrl());
    }

    /** Q79: the group statistic row of a group's info opens that group's page (the row is always hidden: its ActivitySwitcher call). */
    @Test
    public void q79_groupInfoPage() {
        host.logIn("8000001", "alice123");
        host.clickText("Contacts");
        host.click(R.id.rl_nor_group);
        host.await(NormalGroupActivity.class);
        host.awaitTexts("Weekend hikers");
        host.clickText("Weekend hikers");
        host.await(ChatActivity.class);
        host.menu(R.id.item_second);
        NorGroupInfoActivity info = host.await(NorGroupInfoActivity.class);
        host.awaitTexts("Weekend hikers");
        ActivitySwitcher.openNormalGroupInfo(info, 20001);
        host.await(WebBroswerActivity.class);
        host.awaitTexts("Group info");
        assertEquals(host.server.getLoginServerUrl() + "groupinfo.html?group_id=20001", shadowOf(web()).getLastLoadedUrl());
    }

    /** Q80: a web app opens on its page; a code it had scanned comes back to that page. */
    @Test
    public void q80_webAppGetsScanResult() {
        BaseActivity main = host.logIn("8000001", "alice123");
        String app = HashKeys.makeKey(1, 1);
        ActivitySwitcher.openWebBrowserWithDefaults(main, 2, app);
        WebBroswerActivity browser = host.await(WebBroswerActivity.class);
        assertEquals(host.server.getLoginServerUrl() + "webapp.html?enterprise_id=2&app=1/1", shadowOf(web()).getLastLoadedUrl());
        new WebQRScanData(app, 2).switchToQRCodeResultActivity(browser, "code-42");
        host.runFor(20);
        assertEquals(browser, host.current());
        assertEquals("onWebShowCallback(\"code-42\")", shadowOf(web()).getLastEvaluatedJavascript());
        host.menu(android.R.id.home);
        host.await(MainActivity.class);
    }
}
