package com.taltevan.jobs;

import com.taltevan.activity.*;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import im.taltevan.R;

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
        BaseActivity main = host.logIn("8000001", "alice123");
        ActivitySwitcher.openSecurityDetail(main);
        host.await(SecurityDetailActivity.class);
        host.runFor(1000);
        System.out.println("== checked " + ((com.taltevan.widget.CommonViewRL) host.view(R.id.cvCanSearchMeFromPhone)).isChecked());
        host.click(R.id.cvCanSearchMeFromPhone);
        System.out.println("== checked " + ((com.taltevan.widget.CommonViewRL) host.view(R.id.cvCanSearchMeFromPhone)).isChecked());
        host.runFor(1000);
        System.out.println("== checked " + ((com.taltevan.widget.CommonViewRL) host.view(R.id.cvCanSearchMeFromPhone)).isChecked() + " server " + host.server.peek("8000001", "switch1"));
    }
}
