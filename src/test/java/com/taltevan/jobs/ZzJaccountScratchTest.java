package com.taltevan.jobs;

import com.taltevan.core.MainApp;
import com.taltevan.host.AppHost;
import com.taltevan.objmgr.AccountObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzJaccountScratchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void explore() {
        host.logIn("8000001", "alice123");
        host.runFor(1000);
        AccountObject a = MainApp.getInstance().getHistoryUser();
        System.out.println("== hist account=" + a.getAccount() + " uid=" + a.getUid() + " digit=" + a.getDigitId() + " phone=" + a.getPhone() + " key=" + a.getAccountKey());
        com.taltevan.viewData.UserViewData u = MainApp.getInstance().getUserViewData();
        System.out.println("== uvd account=" + u.getAccount() + " uid=" + u.getUserId() + " digit=" + u.getDigitId() + " phone=" + u.getPhone());
    }
}
