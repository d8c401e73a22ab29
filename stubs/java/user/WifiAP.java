// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the link to a
// device in AP mode.
package user;

public class WifiAP {
    public void setURI(String uri) throws Exception {
    }

    public void close() {
    }

    public void wifiSet(int channel, String ssid, String pwd) throws Exception {
    }

    public String discovery(String addr, long port, long timeoutMS) throws Exception {
        return "[]";
    }

    public String discoveryAdv(String addr, String did, String classCode, long port, long timeoutMS) throws Exception {
        return "[]";
    }

    public String wifiAPGet(int channel) throws Exception {
        return "{}";
    }

    public void timeSet(int channel, boolean dst, long nowTime, String timezone, int zoneOffset) throws Exception {
    }
}
