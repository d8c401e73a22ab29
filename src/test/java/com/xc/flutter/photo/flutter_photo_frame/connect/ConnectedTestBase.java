package com.xc.flutter.photo.flutter_photo_frame.connect;

import static org.junit.Assert.assertEquals;

import com.xc.august.ipc.IpcConfigHelper;
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager;
import io.flutter.Host;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;

/** The app under a Host with the SDK set up through initIpc; all is released after each test. */
abstract class ConnectedTestBase {
    final IpcConfigHelper helper = IpcConfigHelper.Companion.getINSTANCE();
    Host host;

    @Before
    public void setUp() {
        host = new Host();
        host.print = false;
        ConnectTest.init(host);
    }

    @After
    public void tearDown() {
        helper.setFileReceiveListener(null);
        helper.release();
        FlutterAndroidManager.Companion.getINSTANCE().release();
    }

    /** Calls a method of libxc_avsdk_channel with keys and values and answers its success value. */
    Object ok(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Host.Reply reply = host.call("libxc_avsdk_channel", method, args);
        assertEquals(method + " " + reply, "success", reply.kind);
        return reply.value;
    }

    String connect(String did) {
        assertEquals(true, ok("connect", "did", did));
        return did;
    }
}
