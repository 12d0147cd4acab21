package com.taltevan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.taltevan.activity.ChatActivity;
import com.taltevan.activity.location.DetailLocationActivity;
import com.taltevan.activity.location.ShareLocationActivity;
import com.taltevan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import im.taltevan.R;

/** Sharing a place in a chat (Q88), looking at a shared one (Q89), the address editor (G28). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Alice, in her chat with Bob, sends where the phone is. */
    private ChatActivity sendPlace() {
        host.logIn("8000001", "alice123");
        host.clickText("Bob");
        host.await(ChatActivity.class);
        host.awaitTexts("Are we still on for Saturday?");
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.858370);
        fix.setLongitude(2.294481);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        host.click(R.id.tool);
        host.clickRow("Location");
        host.await(ShareLocationActivity.class);
        ListView places = (ListView) host.view(R.id.lv_location);
        host.await("current place", () -> places.getCount() == 1);
        // the one place is the chosen one: its row shows the mark
        host.await("place row", () -> places.getChildCount() == 1);
        assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        // no place is known for the fix here: the place line stays empty
        assertFalse(host.texts().toString(), host.texts().toString().contains("null"));
        host.click(R.id.btn_location_done);
        return host.await(ChatActivity.class);
    }

    /** Q88: the place where the phone is goes to Bob, and the chat shows it as a place. */
    @Test
    public void q88_sendCurrentPlace() {
        sendPlace();
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("[Location]"));
        host.await("place shown", () -> host.shownView(R.id.msg_item_location_send) != null);
    }

    /** Q89: a tap on the place shows it on its own screen; home returns to the chat. */
    @Test
    public void q89_seeSharedPlace() {
        sendPlace();
        host.await("place shown", () -> host.shownView(R.id.msg_item_location_send) != null);
        host.tap(host.shownView(R.id.msg_item_location_send));
        host.await(DetailLocationActivity.class);
        host.await("coordinates", () -> host.texts().toString().contains("48.858370"));
        assertFalse(host.texts().toString(), host.texts().toString().contains("null"));
        host.menu(android.R.id.home);
        host.await(ChatActivity.class);
    }

    /** A73: a long press on a shared place offers its message's menu, not the place. */
    @Test
    public void a73_longPressPlaceMenu() {
        sendPlace();
        host.await("Bob has it", () -> host.server.peekChat("bob", 0, 10001).contains("[Location]"));
        host.await("place shown", () -> host.shownView(R.id.msg_item_location_send) != null);
        host.longPress(host.shownView(R.id.msg_item_location_send));
        org.junit.Assert.assertEquals(java.util.Arrays.asList("Forward", "Recall", "Who has read it", "More"), host.dialogTexts());
    }

    /** Who heard the address editor's post (EventBus label 1). */
    public static class AddressHeard {
        public final java.util.List<com.taltevan.objects.SimpleAddressData> posted = new java.util.ArrayList<>();

        @com.taltevan.bus.Subscriber(label = 1)
        public void onAddress(com.taltevan.objects.SimpleAddressData address) {
            posted.add(address);
        }
    }

    /** G28: an empty address asks for the phone's place; the picked area shows; Confirm wants the detail, then posts the address. */
    @Test
    public void g28_inputAddress() {
        com.taltevan.activity.MainActivity main = host.logIn("8000001", "alice123");
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.startActivity(new android.content.Intent(main, com.taltevan.activity.InputAddressActivity.class)
                .putExtra("address", new com.taltevan.objects.SimpleAddressData()));
        host.await(com.taltevan.activity.InputAddressActivity.class);
        org.junit.Assert.assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        host.click(R.id.cvAreaAddress);
        host.clickDialog("OK");
        host.awaitTexts("北京市 北京市 东城区");
        host.menu(R.id.item_first);
        org.junit.Assert.assertEquals(host.app.getString(R.string.input_detail_address_please), host.toast());
        AddressHeard heard = new AddressHeard();
        com.taltevan.bus.EventBus.getInstance().register(heard);
        host.type(host.view(R.id.cvDetailAddress).findViewById(R.id.textEditEt), "1 Palace Road");
        host.menu(R.id.item_first);
        host.await(com.taltevan.activity.MainActivity.class);
        com.taltevan.bus.EventBus.getInstance().unregister(heard);
        org.junit.Assert.assertEquals("北京市 北京市 东城区 1 Palace Road", heard.posted.get(0).getAddressDataString() + " " + heard.posted.get(0).getDetailAddress());
    }
}
