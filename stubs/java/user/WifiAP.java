// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the link to a device
// in AP mode. Discovery is answered in process by the photo-frame stand-ins in AP mode: nothing is
// sent to the broadcast address it is given.
package user;

import frame.PhotoFrame;
import java.net.URI;

public class WifiAP {
    private PhotoFrame frame;

    public void setURI(String uri) throws Exception {
        URI address = new URI(uri);
        frame = PhotoFrame.answering(address.getHost(), address.getPort(), false);
    }

    private PhotoFrame frame() throws Exception {
        if (frame == null || !frame.inApMode()) throw new Exception("no device in AP mode");
        return frame;
    }

    public void close() {
        frame = null;
    }

    public void wifiSet(int channel, String ssid, String pwd) throws Exception {
        frame().joinWifi(ssid, pwd);
    }

    public String discovery(String addr, long port, long timeoutMS) throws Exception {
        return PhotoFrame.discover("", "");
    }

    public String discoveryAdv(String addr, String did, String classCode, long port, long timeoutMS) throws Exception {
        return PhotoFrame.discover(did, classCode);
    }

    public String wifiAPGet(int channel) throws Exception {
        return frame().wifiList().toString();
    }

    public void timeSet(int channel, boolean dst, long nowTime, String timezone, int zoneOffset) throws Exception {
        frame().timeSet(dst, nowTime, timezone, zoneOffset);
    }
}
