/*
 * Drives the app's libxc_avsdk_channel through a Host harness to check SDK set-up and release,
 * connections by did, calls without a did or a connection, NAT detection re-run on network
 * changes, and ConnectPool's listener handling. The static init calls initIpc with INIT, waits for
 * the natDetect event, and returns the resulting SDK config as a GoConfig; ConnectedTestBase
 * reuses it. tearDown releases the IpcConfigHelper and FlutterAndroidManager singletons, because
 * their state would otherwise carry into the next test. Replies expose a value, code and message
 * for the checks.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import com.xc.august.ipc.IpcConfigHelper;
import com.xc.august.ipc.bean.Encrypt;
import com.xc.august.ipc.bean.XCConnectStateInterface;
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager;
import com.xc.flutter.photo.flutter_photo_frame.tool.NetworkCallbackImpl;
import io.flutter.Host;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import user.GoConfig;

/** SDK set-up, connections and NAT detection, through the app's channels. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The sign value is expected to reach the SDK settings only as its MD5 hash, and the addr list
     * is expected to become the relay list.
     */
    static final Map<String, Object> INIT = Map.of("clientID", "client-1", "clientSec", "sec-1", "userID", "user-1",
            "sign", "sign-1", "addr", List.of("relay-1.local:6000"), "iotgw", "iotgw.local:7000");
    Host host;

    @Before
    public void setUp() {
        host = new Host();
        host.print = false;
    }

    @After
    public void tearDown() {
        IpcConfigHelper.Companion.getINSTANCE().release();
        FlutterAndroidManager.Companion.getINSTANCE().release();
    }

    /**
     * Each call goes through the same channel name that Flutter uses.
     */
    Host.Reply sdk(String method, Object args) {
        return host.call("libxc_avsdk_channel", method, args);
    }

    /** Sets the SDK up and waits for the NAT detection that follows. */
    static GoConfig init(Host host) {
        // initIpc must answer true. The natDetect event is awaited for up to 5000 ms because
        // detection follows the set-up.
        assertEquals(true, host.call("libxc_avsdk_channel", "initIpc", INIT).value);
        assertNotNull(host.awaitEvent(e -> "natDetect".equals(((Map<?, ?>) e).get("event")), 5000));
        // The config is read back through the helper singleton, so init must run before any test
        // inspects it.
        return GoConfig.of(IpcConfigHelper.Companion.getINSTANCE().getConfig().getConfig());
    }

    @Test
    public void initIpcSetsUpTheSdkAndReleaseIpcEndsIt() {
        assertFalse(IpcConfigHelper.Companion.getINSTANCE().isInit());
        GoConfig sdk = init(host);
        assertTrue(IpcConfigHelper.Companion.getINSTANCE().isInit());
        // The settings line must hold the user id, the MD5 of the sign rather than the sign
        // itself, and the relays.
        assertTrue(sdk.settings().contains("user user-1 pass " + Encrypt.INSTANCE.getStringMD5("sign-1") + " relays [relay-1.local:6000]"));
        // Before any network callback fires, the network string is just "mobile".
        assertEquals("mobile", sdk.network);

        // After release, connect answers false rather than failing.
        assertEquals(true, sdk("releaseIpc", null).value);
        assertFalse(IpcConfigHelper.Companion.getINSTANCE().isInit());
        assertEquals(false, sdk("connect", Map.of("did", "FRAME-EARLY")).value);
    }

    @Test
    public void connectCloseAndDropReachFlutter() {
        init(host);
        assertEquals(true, sdk("connect", Map.of("did", "FRAME-A")).value);
        assertEquals(true, sdk("connect", Map.of("did", "FRAME-B")).value);
        assertTrue(IpcConfigHelper.Companion.getINSTANCE().isConnectByDid("FRAME-A"));
        assertFalse(IpcConfigHelper.Companion.getINSTANCE().isConnectByDid("FRAME-NEVER"));

        // A reboot closes FRAME-A's connection. Flutter must get connectClosed for that did, and
        // later calls on it report conn_is_nil.
        assertEquals(true, sdk("reboot", Map.of("did", "FRAME-A")).value);
        assertNotNull(host.awaitEvent(e -> "connectClosed".equals(((Map<?, ?>) e).get("event")) && "FRAME-A".equals(((Map<?, ?>) e).get("did")), 5000));
        assertEquals("conn_is_nil", sdk("volumeGet", Map.of("did", "FRAME-A")).message);

        assertEquals(true, sdk("closeConnect", Map.of("did", "FRAME-B")).value);
        // The idle gives the close time to take effect before the next call.
        host.idle(300);
        assertEquals("-1", sdk("volumeGet", Map.of("did", "FRAME-B")).code);
    }

    @Test
    public void callsWithoutDidOrConnectionFail() {
        // Each method is called with an empty map and must fail with "null did". The method name
        // is passed as the assertion message so a failure names the method.
        for (String method : new String[] {"connect", "closeConnect", "dirList", "dirCreate", "dirEdit", "dirDel", "reboot",
                "secretGet", "reset", "volumeGet", "volumeSet", "fileAdd", "uploadFile", "stopUploadFile", "fileEdit", "fileDel",
                "fileAttrSet", "storageInfo", "storageFormat", "getTimeZone", "setTimeZone", "execIOTCMD", "timedcruiseGet",
                "timedcruiseSet", "getNetWorkInfo", "saveWithUriPath", "eventRecordGet", "eventRecordSet", "writeFileData",
                "fileThumList"}) {
            assertEquals(method, "null did", sdk(method, Map.of()).message);
        }
        // A did that was never connected fails with code -1 and conn_is_nil, not with "null did".
        Host.Reply never = sdk("dirList", Map.of("did", "FRAME-NEVER", "dirPath", "/"));
        assertEquals("-1", never.code);
        assertEquals("conn_is_nil", never.message);
    }

    @Test
    public void networkChangesRerunNatDetectionWithWifiOrMobileValues() {
        GoConfig sdk = init(host);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi branch reads this gateway, and it is expected later in dotted form inside the
        // network string.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Wi-Fi runs first and cellular second. The GoConfig from init is read again after each
        // run, so it must reflect the newest detection.
        for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transport);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // The cast assumes that every callback registered with ConnectivityManager is the
            // app's NetworkCallbackImpl.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                ((NetworkCallbackImpl) callback).setTime(0); // the last Wi-Fi run was long ago
                callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
            }
            assertTrue(sdk.network, sdk.network.startsWith(transport == NetworkCapabilities.TRANSPORT_WIFI ? "wifi " : "mobile"));
            if (transport == NetworkCapabilities.TRANSPORT_WIFI) assertTrue(sdk.network, sdk.network.contains(" 192.168.1.1 "));
        }
    }

    @Test
    public void poolKeepsTheFirstListenerAndDropsTheIpcOfAClosedDid() {
        // A second registerConn under the same key does not replace the first listener. A
        // connection callback for a did drops that did's Ipc from the pool.
        ConnectPool pool = new ConnectPool();
        List<String> heard = new ArrayList<>();
        pool.registerConn("key", (uid, did) -> heard.add("first " + did));
        pool.registerConn("key", (uid, did) -> heard.add("second " + did));
        pool.newIpc("FRAME-P");
        pool.getConn().connCallback("user-1", "FRAME-P");
        assertEquals(Arrays.asList("first FRAME-P"), heard);
        assertNull(pool.getIpc("FRAME-P"));
    }
}
