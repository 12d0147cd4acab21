package com.taltevan.jobs;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.ChannelDetailActivity;
import com.taltevan.activity.MainActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The channel detail screen (jobs A27-A40). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelDetailTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private ChannelDetailActivity openDetail(String account, String password) {
        MainActivity main = host.logIn(account, password);
        ActivitySwitcher.openChannelDetail(main, "8/30001");
        return host.await(ChannelDetailActivity.class);
    }

    @Test
    public void a27_detailFilledFromServer() {
        openDetail("8000001", "alice123");
        host.show("ChannelDetail");
        host.awaitTexts("Company news");
    }
}
