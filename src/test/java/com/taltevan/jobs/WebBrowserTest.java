package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.activity.WebBroswerActivity;
import com.taltevan.host.AppHost;
import com.taltevan.objects.HashKeys;
import com.taltevan.serialization.QRScan.QRScanBase;
import com.taltevan.serialization.webShowCallback.WebShowQrScanResult;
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
        // the engine followed a link in the page; back shows the page before it, then leaves
        shadowOf(web()).pushEntryToHistory(page);
        shadowOf(web()).pushEntryToHistory(page + "/topic");
        host.back();
        assertEquals(page, web().getOriginalUrl());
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

    @Test
    public void q78_securityCenterPage() {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openWebBrowserByType(main, 4, false);
        host.await(WebBroswerActivity.class);
        host.awaitTexts("Security");
    }

    @Test
    public void q79_groupInfoPage() {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openNormalGroupInfo(main, 1);
        host.await(WebBroswerActivity.class);
        host.awaitTexts("Group info");
    }

    @Test
    public void q80_webAppGetsScanResult() {
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openWebApp(main, 2, HashKeys.makeKey(1, 1), -1, -1, -1, new WebShowQrScanResult("code-42"));
        host.await(WebBroswerActivity.class);
        host.menu(android.R.id.home);
        host.await(MainActivity.class);
    }
}
