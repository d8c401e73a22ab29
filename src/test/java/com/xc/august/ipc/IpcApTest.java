/*
 * Checks IpcAp's AP-mode Wi-Fi set-up against simulated devices. Each test gets its own IpcAp and
 * puts devices into AP mode through inApMode. inApMode records each device so that tearDown can
 * stop them all and release the shared config helper, which keeps one test's devices out of the
 * next. Callback-style calls are awaited with IpcApExample.Answer. The linklemo and retry tests
 * call the suspend functions directly through runBlocking, which also lets them time or bound the
 * call.
 */
package com.xc.august.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xc.august.ipc.bean.XCDevice;
import com.xc.august.ipc.bean.XCWifiList;
import frame.PhotoFrame;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AP-mode Wi-Fi set-up through IpcAp against photo frames in AP mode. */
@RunWith(RobolectricTestRunner.class)
public class IpcApTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh IpcAp rather than the
     * singleton used in the example.
     */
    final IpcAp ap = new IpcAp();
    final List<PhotoFrame> frames = new ArrayList<>();

    /**
     * iot selects the device kind and skill its class code, which discovery filters on in the test
     * below.
     */
    PhotoFrame inApMode(String did, boolean iot, String skill) {
        PhotoFrame frame = PhotoFrame.of(did).startAp(iot, skill);
        frames.add(frame);
        return frame;
    }

    @After
    public void tearDown() {
        // Without this a device would stay in AP mode into the next test and change how many
        // devices apGet or discovery see.
        for (PhotoFrame frame : frames) frame.stopAp();
        IpcConfigHelper.Companion.getINSTANCE().release();
    }

    @Test
    public void apGetListsTheFramesNetworksAndApSetPutsItOnOne() throws Exception {
        // No relay addresses are given here, unlike the example. The helper must be initialised
        // because apSet's result is read back through getWifiConf.
        IpcConfigHelper.Companion.getINSTANCE().init("client-1", "secret-1", "user-1", "pass-1", new String[0], "", false);
        inApMode("AP-A", false, "frame").sees("HomeNet", 80).sees("Cafe", 35);
        XCWifiList list = (XCWifiList) IpcApExample.Answer.<XCWifiList>of(ap::apGet);
        // The networks keep the order of the sees calls, each with the number given there.
        assertEquals("[XCWifi(ssid='HomeNet', qos=80), XCWifi(ssid='Cafe', qos=35)]", String.valueOf(list.getWifis()));
        assertEquals("AP-A", list.getIot_device().getDid());

        // the time goes first: once on a network, the frame no longer answers on its AP link
        assertEquals(kotlin.Unit.INSTANCE, IpcApExample.Answer.<kotlin.Unit>of(s -> ap.apSet(0, "HomeNet", "home-pass", false, 1_000_000L, "Asia/Shanghai", 480, s)));
        // timeGet returns JSON, and its timezone field shows the zone passed to apSet reached the
        // frame.
        assertEquals("Asia/Shanghai", new JSONObject(PhotoFrame.of("AP-A").timeGet()).getString("timezone"));
        // After a successful apSet the stored AP device is cleared.
        assertNull(ap.getWifiAP());
        assertEquals("XCDevWlan(ssid=HomeNet, pass=home-pass)", IpcConfigHelper.Companion.getINSTANCE().getWifiConf("AP-A").toString());
    }

    @Test
    public void apGetWantsExactlyOneFrameAndTakesTheLinklemoPathForAnIotDevice() throws Exception {
        // With no device in AP mode, Answer returns the error rather than a list.
        Throwable none = (Throwable) IpcApExample.Answer.<XCWifiList>of(ap::apGet);
        assertEquals("请连接设备Wi-Fi", none.getMessage());

        inApMode("AP-IOT", true, "lamp").sees("HomeNet", 60);
        XCWifiList list = (XCWifiList) IpcApExample.Answer.<XCWifiList>of(ap::apGet);
        // The device flagged as iot by startAp comes back with its iot flag set, and with its
        // single network.
        assertTrue(list.getIot_device().getIot_device());
        assertEquals(1, list.getWifis().size());

        inApMode("AP-B", false, "frame");
        // AP-IOT is still in AP mode, so AP-B makes two. apGet then fails with the same message as
        // with none: it wants exactly one device.
        Throwable two = (Throwable) IpcApExample.Answer.<XCWifiList>of(ap::apGet);
        assertEquals("请连接设备Wi-Fi", two.getMessage());
    }

    @Test
    public void discoveryIsPlainWithoutClassCodeAndAdvancedWithOne() {
        inApMode("AP-C", false, "frame");
        inApMode("AP-D", true, "lamp");
        // The test calls initWifiAp before discovery.
        ap.initWifiAp();
        // With no device id and no class code both devices are listed; the class code "lamp" keeps
        // only AP-D.
        assertEquals(2, ap.discovery(null, null).size());
        List<XCDevice> lamps = ap.discovery(null, "lamp");
        assertEquals(1, lamps.size());
        assertEquals("AP-D", lamps.get(0).getDid());
        // Id AP-C with class code lamp matches nothing, since AP-C was started with skill frame.
        assertEquals(0, ap.discovery("AP-C", "lamp").size());
    }

    @Test
    public void linklemoApGetGivesUpOnAFrameThatDoesNotAnswer() throws Exception {
        // A frame of the other kind is found but does not speak the iot protocol.
        inApMode("AP-F", false, "frame");
        Object[] outcome = new Object[1];
        // The blocking call runs on a daemon thread so that join can bound the wait at ten
        // seconds. If it hangs, outcome stays null and the assertion fails with "null" as its
        // message.
        Thread call = new Thread(() -> {
            try {
                outcome[0] = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> ap.linklemoApGet("AP-F", null, continuation));
            } catch (Exception e) {
                outcome[0] = e;
            }
        });
        call.setDaemon(true);
        call.start();
        call.join(10_000);
        // Passes only when the call ended with an exception whose message starts with "no answer
        // from ".
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof Exception && ((Exception) outcome[0]).getMessage().startsWith("no answer from "));
    }

    @Test
    public void apGetAsksOnceMoreASecondLaterWhenTheListIsEmpty() throws Exception {
        inApMode("AP-E", false, "frame");
        long start = System.nanoTime();
        // Called directly rather than through Answer so that the elapsed time of the suspend call
        // itself can be measured.
        XCWifiList list = (XCWifiList) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> ap.apGet(continuation));
        assertTrue(list.getWifis().isEmpty());
        // An empty list alone is not enough: the call must also have taken at least 4000 ms.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 4_000);
    }
}
