// Stand-in for the P2P SDK (gomobile package user; outside code, not served).
package user;

public abstract class User {
    public static void touch() {
    }

    public static Config newConfig(XCSdkCB cb) {
        return new Config(cb);
    }

    public static ConnCache newConnCache(Config config) {
        return new ConnCache();
    }

    public static PPMQClient newMQ(Config config) {
        return new PPMQClient();
    }

    public static FTConn newFTConn(Config config, ConnCache cache, String did, ConnCB cb) {
        return new FTConn();
    }

    public static void natDetect(ConnCache cache, Config config, String ssid, String gateway, String mac) {
    }

    public static void linklemoSetwifi(String ipaddr, long port, long timeoutMS, String ssid, String pass, String vcode,
                                       String timeZone, long nowms, long offset, boolean dst) throws Exception {
    }

    public static String linklemoGetwifilist(String ipaddr, long port, long timeoutMS) throws Exception {
        return "[]";
    }
}
