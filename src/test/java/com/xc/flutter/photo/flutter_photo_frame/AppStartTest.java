/*
 * Starts the app through Host and checks what the start leaves behind: the channels registered on
 * MainActivity's engine, the time zone plugin's answers and crash reporting. Before each test the
 * default zone is set to Etc/UTC, because getDefaultTimezone and the fallback for unknown zones
 * read the device zone. After each test the host is closed. ok builds the argument map from
 * alternating key and value pairs and fails unless the reply kind is success.
 */
package com.xc.flutter.photo.flutter_photo_frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.Host;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the time zone plugin and crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Host host;

    @Before
    public void start() {
        // Fixes the device zone so getDefaultTimezone and zone fallbacks give the same answer on
        // any machine; tests that need another zone set it themselves.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        host = new Host();
        host.print = false;
    }

    @After
    public void end() {
        host.close();
    }

    private Object ok(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Keys must be strings, and an odd number of arguments throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Host.Reply reply = host.call(channel, method, args);
        // The failure message carries the method and the whole reply, so an error code or message
        // shows up.
        assertEquals(method + " " + reply, "success", reply.kind);
        return reply.value;
    }

    @Test
    public void startRegistersEveryChannel() {
        // Four method channels and two event channels, and no others.
        DartExecutor dart = ((MainActivity) host.top()).getFlutterEngine().getDartExecutor();
        assertEquals(new HashSet<>(Arrays.asList("com.xc.exception.report", "xc.open.native.page.channel",
                "libxc_avsdk_channel", "flutter_timezone_plugin")), dart.methodHandlers.keySet());
        assertEquals(new HashSet<>(Arrays.asList("xc.result.event", "libxc_avsdk_event_channel")), dart.streamHandlers.keySet());
        // XCApplication.app must be the very application object of the started activity.
        assertTrue(XCApplication.app == host.top().getApplication());
    }

    @Test
    public void timeZoneCallsFollowTheZone() {
        String tz = "flutter_timezone_plugin";
        assertEquals("Android 15", ok(tz, "getPlatformVersion"));
        // 1600000000 s is 2020-09-13 12:26:40 UTC, and Shanghai's +8 hours makes it 20:26.
        assertEquals("2020-09-13 20:26", ok(tz, "formatString", "utcTime", 1600000000, "formatPattern", "yyyy-MM-dd HH:mm", "zoneId", "Asia/Shanghai"));
        // The input here is already in milliseconds; adding 8 h, which is 28,800,000 ms, gives the
        // local millisecond value.
        assertEquals(1600000000000L + 28800000L, ok(tz, "millionSecondWithZone", "utcTime", 1600000000L * 1000, "zoneId", "Asia/Shanghai"));
        // Offsets come back in milliseconds as longs.
        assertEquals(28800000L, ok(tz, "offsetOfZone", "utcTime", 1600000000, "zoneId", "Asia/Shanghai"));
        // Berlin is on summer time in mid-September: two hours ahead.
        assertEquals(7200000L, ok(tz, "offsetOfZone", "utcTime", 1600000000, "zoneId", "Europe/Berlin"));
        // Parsing 20:26:40 in Shanghai gives back the exact instant formatted above.
        assertEquals(1600000000000L, ok(tz, "parseMillByZone", "time", "2020-09-13 20:26:40", "zoneId", "Asia/Shanghai"));
        // useDaylightTime answers 1 or 0 rather than a boolean.
        assertEquals(1, ok(tz, "useDaylightTime", "zoneId", "Europe/Berlin"));
        assertEquals(0, ok(tz, "useDaylightTime", "zoneId", "Asia/Shanghai"));
        assertEquals("Etc/UTC", ok(tz, "getDefaultTimezone"));
        // An unknown method gets notImplemented, even with null arguments.
        assertEquals("notImplemented", host.call(tz, "nope", null).kind);
    }

    @Test
    public void timeZoneRules() {
        String tz = "flutter_timezone_plugin";
        // checkTime pads seconds to milliseconds; text that is no number reads as 0.
        assertEquals(ok(tz, "formatString", "utcTime", "1600000000000", "formatPattern", "HH:mm:ss", "zoneId", "UTC"),
                ok(tz, "formatString", "utcTime", "1600000000", "formatPattern", "HH:mm:ss", "zoneId", "UTC"));
        // 9 digits are seconds too, and 12 digits milliseconds: both 2001-09-09 01:46:39.
        assertEquals("2001-09-09", ok(tz, "formatString", "utcTime", 999999999, "formatPattern", "yyyy-MM-dd", "zoneId", "UTC"));
        assertEquals("2001-09-09", ok(tz, "formatString", "utcTime", 999999999000L, "formatPattern", "yyyy-MM-dd", "zoneId", "UTC"));
        // "soon" reads as 0, so the date is the epoch.
        assertEquals("1970-01-01", ok(tz, "formatString", "utcTime", "soon", "formatPattern", "yyyy-MM-dd", "zoneId", "UTC"));
        // An unknown or missing zone falls back to the device zone, not to GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Tokyo is UTC+9, so 12:26 UTC formats as 21:26 once the unknown zone falls back to the
        // device zone.
        assertEquals("2020-09-13 21:26", ok(tz, "formatString", "utcTime", 1600000000, "formatPattern", "yyyy-MM-dd HH:mm", "zoneId", "Mars/Base"));
        // offsetOfZone does not follow that fallback: for the unknown zone it answers 0 and not
        // Tokyo's offset.
        assertEquals(0L, ok(tz, "offsetOfZone", "utcTime", 1600000000, "zoneId", "Mars/Base"));
        // Text that does not parse as a time gives 0.
        assertEquals(0L, ok(tz, "parseMillByZone", "time", "yesterday", "zoneId", "Asia/Tokyo"));
        // The device zone comes back whole, with one segment or three.
        for (String zone : new String[] {"UTC", "America/Argentina/Buenos_Aires"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            assertEquals(zone, ok(tz, "getDefaultTimezone"));
        }
    }

    @Test
    public void crashReporting() {
        // A second initCrashReport also answers true.
        assertEquals(Boolean.TRUE, ok("libxc_avsdk_channel", "initCrashReport"));
        assertEquals(Boolean.TRUE, ok("libxc_avsdk_channel", "initCrashReport"));
        assertEquals(Boolean.TRUE, ok("com.xc.exception.report", "reportException", "body", "boom", "stack", "at main"));
        Map<String, Object> noStack = new HashMap<>();
        noStack.put("body", "boom");
        // Without a stack the call fails with error code "-1" instead of reporting.
        Host.Reply reply = host.call("com.xc.exception.report", "reportException", noStack);
        assertEquals("-1", reply.code);
    }
}
