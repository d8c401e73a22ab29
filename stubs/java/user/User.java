// Stand-in for the P2P SDK (gomobile package user; outside code, not served): its functions, over
// the Go sides in GoConfig and the photo-frame stand-in (frame.PhotoFrame) for the devices.
package user;

import frame.PhotoFrame;

public abstract class User {
    public static void touch() {
    }

    public static Config newConfig(XCSdkCB cb) {
        return new Config(cb);
    }

    public static ConnCache newConnCache(Config config) {
        GoConfig go = GoConfig.of(config);
        go.cache = new ConnCache(go);
        return go.cache;
    }

    public static PPMQClient newMQ(Config config) {
        return new PPMQClient(GoConfig.of(config));
    }

    public static FTConn newFTConn(Config config, ConnCache cache, String did, ConnCB cb) {
        return new FTConn(GoConfig.of(config), did, cb);
    }

    public static void natDetect(ConnCache cache, Config config, String ssid, String gateway, String mac) {
        GoConfig go = GoConfig.of(config);
        if (go != null) go.natDetect(ssid, gateway, mac);
    }

    /** An iot device in AP mode, answering at ipaddr:port, joins the network and takes the time. */
    public static void linklemoSetwifi(String ipaddr, long port, long timeoutMS, String ssid, String pass, String vcode,
                                       String timeZone, long nowms, long offset, boolean dst) throws Exception {
        PhotoFrame frame = answering(ipaddr, port, timeoutMS);
        frame.timeSet(dst, nowms, timeZone, (int) offset);
        frame.joinWifi(ssid, pass);
    }

    public static String linklemoGetwifilist(String ipaddr, long port, long timeoutMS) throws Exception {
        return answering(ipaddr, port, timeoutMS).wifiList().getJSONArray("wifis").toString();
    }

    /** The iot device answering at ipaddr:port; with none, the request waits out timeoutMS first. */
    private static PhotoFrame answering(String ipaddr, long port, long timeoutMS) throws Exception {
        try {
            return PhotoFrame.answering(ipaddr, port, true);
        } catch (Exception e) {
            Thread.sleep(timeoutMS);
            throw e;
        }
    }
}
