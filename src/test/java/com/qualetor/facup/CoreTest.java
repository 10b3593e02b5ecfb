package com.qualetor.facup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.rabbit.Do7HDRabbit;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void userInfoReloadsStoredProfileAndClears() {
        // INSTANCE is a single shared object, so values loaded here stay until clear_all or the
        // next SyncData.
        AppConstants.UserInfo u = AppConstants.UserInfo.INSTANCE;
        PrefUtility.put("facup_profile", "{\"_id\":\"u1\",\"fbid\":\"1001\",\"name\":\"Somchai\",\"points\":120,"
                + "\"is_verified\":true,\"emails\":[\"s@example.com\"]}");
        // SyncData reloads every field from the stored profile string, taking uuid from _id and
        // the rest from fbid, name, points, is_verified and emails.
        u.SyncData();
        assertEquals("u1", u.get_uuid());
        assertEquals("1001", u.get_fbid());
        assertEquals("Somchai", u.get_name());
        assertEquals(120, u.get_points());
        assertTrue(u.get_is_verified());
        assertEquals(1, u.get_emails().length());

        // A Facebook profile not yet registered has no _id: no uuid.
        PrefUtility.put("facup_profile", "{\"fbid\":\"1002\",\"name\":\"New\"}");
        // Reloading from a profile without _id leaves uuid null and does not keep the previous
        // "u1".
        u.SyncData();
        assertNull(u.get_uuid());
        assertEquals("1002", u.get_fbid());

        // clear_all resets the string fields to null and the points to 0.
        u.clear_all();
        assertNull(u.get_fbid());
        assertEquals(0, u.get_points());
    }

    @Test
    public void thumbnailUrlAndThaiDate() {
        // The image URL appends src, w, h and crop as query parameters to the base, in that order.
        assertEquals("http://img.example/index.php?src=/a/b.jpg&w=80&h=60&crop=yes",
                Utils.GetRealImageUrl("http://img.example/index.php", "/a/b.jpg", "80", "60", "yes"));
        // Sets the JVM's default zone, which stays set for later tests in the same JVM. The time
        // argument that follows is in seconds since the epoch, not milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        // 2026-12-17 05:30 UTC is a Thursday, 12:30 in Bangkok, Buddhist-era year 2569.
        assertEquals("วันพฤหัสบดี 17 ธันวาคม 2569 เวลา 12:30 น.",
                Utils.LongDateToFormatTH(1797485400L, "EEEE d MMMM yyyy เวลา HH:mm น."));
    }

    @Test
    public void prefDefaultForMissingKey() {
        // A missing key returns the caller's default, including a null default.
        assertNull(PrefUtility.get("no_such_key", null));
        assertEquals("x", PrefUtility.get("no_such_key", "x"));
        assertTrue(PrefUtility.getBoolean("no_such_flag", true));
    }

    @Test
    public void messageOnBoundKeyReachesHandlerOnMainThread() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. The broker connection forms
        // asynchronously, so the loop polls for up to 10 seconds.
        ChatService service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !service.isConnectedToChat(); i++) Thread.sleep(100);
        assertTrue("broker on 127.0.0.1:5672", service.isConnectedToChat());

        final String[] got = new String[1];
        final boolean[] onMain = new boolean[1];
        // The handler is installed before the binding and the publish, so the first message cannot
        // arrive without a receiver.
        Do7HDRabbit.getInstance().setOnDo7ReceiveMessageHandler(new Do7HDRabbit.OnDo7ReceiveMessageHandler() {
            @Override
            public void onDo7ReceiveMessage(byte[] message) {
                got[0] = new String(message);
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // The routing key has to be bound before publishing, or the topic exchange would have no
        // queue to deliver this message to.
        service.addBindingKey("facup.topic.coretest");
        service.publish("facup.exchange.topic", "facup.topic.coretest", "{\"action\":\"ping\"}");
        // The message arrives off the main thread, so idling the main looper is what runs the
        // handler, which is why onMain ends up true.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"action\":\"ping\"}", got[0]);
        assertTrue(onMain[0]);
        assertTrue(Do7HDRabbit.getInstance().get_MessageConsumerDirect() != null);
    }
}
