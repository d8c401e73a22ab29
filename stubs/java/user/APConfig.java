// Stand-in for the P2P SDK (gomobile package user; outside code, not served).
package user;

public class APConfig {
    private final String ssid;
    private final String pass;

    public APConfig(String ssid, String pass) {
        this.ssid = ssid;
        this.pass = pass;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPass() {
        return pass;
    }
}
