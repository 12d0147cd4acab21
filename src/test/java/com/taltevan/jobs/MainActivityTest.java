package com.taltevan.jobs;

import com.taltevan.activity.MainActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The main screen: its four tabs, the toolbar buttons, the menu key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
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
    public void g48_tabsSwitch() {
        MainActivity main = host.logIn("8000001", "alice123");
        host.awaitTexts("Bob", "Are we still on for Saturday?");
        host.show("chats");
        host.clickText("Me");
        assertEquals(3, main.getCurrentTab());
        host.awaitTexts("Alice");
        host.show("me");
        host.clickText("Apps");
        host.show("apps");
    }
}
