// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the Go side of one
// Config, with its settings, salts and open connections; go.ShadowConfig serves Config from it.
package user;

import frame.PhotoFrame;
import go.Seq;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoConfig {
    public static final String VERSION = "stand-in 1.0";

    final XCSdkCB callback;
    final Map<String, FTConn> conns = new ConcurrentHashMap<>();
    private final List<String> relays = new CopyOnWriteArrayList<>();
    private final Map<String, String> salts = new ConcurrentHashMap<>();
    private final Map<String, String> passBySsid = new ConcurrentHashMap<>();
    ConnCache cache;
    String user = "";
    private String client = "";
    private String pass = "";
    private String iotgw = "";
    private boolean upnp;
    private boolean log;
    private boolean closed;
    /** What the last NAT detection ran with: "wifi ssid gateway mac" or "mobile". */
    public volatile String network = "";

    public GoConfig(XCSdkCB callback) {
        this.callback = callback;
    }

    public static GoConfig of(Config config) {
        return (GoConfig) Seq.goObject(config);
    }

    void log(String text) {
        if (log) System.out.println("sdk: " + text);
    }

    void checkOpen() throws Exception {
        if (closed) throw new Exception("config is deinit");
    }

    public void setLog(byte level, boolean enable) {
        log = enable;
    }

    /** What the config was set up with, as its log tells it. */
    public String settings() {
        return "client " + client + " user " + user + " pass " + pass + " relays " + relays + " iotgw " + iotgw + " upnp " + upnp;
    }

    public void setClientID(String id, String key) {
        client = id + ":" + key;
    }

    public void setUserPass(String name, String pass) {
        user = name;
        this.pass = pass;
    }

    public void addGlbsAddr(String addr) {
        relays.add(addr);
    }

    public void clearGlbsAddr() {
        relays.clear();
    }

    public void setIotgwAddr(String addr) {
        iotgw = addr;
    }

    public void setUpnp(boolean v) {
        upnp = v;
    }

    public void addDidSlat(String did, String salt) {
        salts.put(did, salt);
    }

    public void clearAllSlat() {
        salts.clear();
    }

    /** Detection applies while the config is open and knows a relay to detect against. */
    public boolean autoDetectNetwork() {
        return !closed && !relays.isEmpty();
    }

    void natDetect(String ssid, String gateway, String mac) {
        network = ssid.isEmpty() && gateway.isEmpty() && mac.isEmpty() ? "mobile" : "wifi " + ssid + " " + gateway + " " + mac;
        log("nat detect on " + network + " against " + relays);
    }

    public FTConn getConn(String did) throws Exception {
        FTConn conn = conns.get(did);
        if (conn == null) throw new Exception("conn is nil");
        return conn;
    }

    public void closeByDid(String did) throws Exception {
        getConn(did).close();
    }

    public void closeAll() {
        for (FTConn conn : conns.values()) conn.close();
    }

    public void deinit() {
        closeAll();
        closed = true;
        log("deinit");
    }

    public APConfig getWifiConf(String did) {
        PhotoFrame frame = PhotoFrame.of(did);
        passBySsid.put(frame.wifiSsid(), frame.wifiPass());
        return new APConfig(frame.wifiSsid(), frame.wifiPass());
    }

    /** The second form is read with the did's salt, so it needs addDidSlat first. */
    public APConfig getWifiConfV2(String did) throws Exception {
        if (!salts.containsKey(did)) throw new Exception("no salt for " + did);
        return getWifiConf(did);
    }

    public String getWifiPassBySSID(String ssid) {
        String pass = passBySsid.get(ssid);
        return pass == null ? "" : pass;
    }
}
