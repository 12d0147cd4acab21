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
        host.logIn("8000001", "alice123");
        host.current().finish();
        host.runFor(200);
        host.launch();
        host.runFor(3000);
        System.out.println("== now " + host.current() + " " + host.texts());
    }
}
