// Stand-in for the P2P SDK (gomobile, outside code, not served): serves the native methods of the
// committed user.Config from its Go side, user.GoConfig (robolectric.properties lists it).
package go;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import user.APConfig;
import user.Config;
import user.FTConn;
import user.GoConfig;
import user.XCSdkCB;

@Implements(className = "user.Config")
public class ShadowConfig {
    @RealObject private Config real;

    private GoConfig go() {
        return GoConfig.of(real);
    }

    /**
     * Where gomobile's native constructor makes the Go object, this one builds a Java GoConfig,
     * keeps it in the stub Seq and answers its reference number.
     */
    @Implementation protected static int __NewConfig(XCSdkCB obj) { return Seq.newGoRef(new GoConfig(obj)); }
    @Implementation protected void deinit() { go().deinit(); }
    @Implementation protected void setLog(byte level, boolean enable) { go().setLog(level, enable); }
    @Implementation protected String getVer() { return GoConfig.VERSION; }
    @Implementation protected void setClientID(String id, String key) { go().setClientID(id, key); }
    @Implementation protected void setUserPass(String name, String pass) { go().setUserPass(name, pass); }
    @Implementation protected void addGlbsAddr(String addr) { go().addGlbsAddr(addr); }
    @Implementation protected void addDidSlat(String did, String salt) { go().addDidSlat(did, salt); }
    @Implementation protected void clearGlbsAddr() { go().clearGlbsAddr(); }
    @Implementation protected void clearAllSlat() { go().clearAllSlat(); }
    @Implementation protected boolean autoDetectNetwork() { return go().autoDetectNetwork(); }
    @Implementation protected void setUpnp(boolean v) { go().setUpnp(v); }
    @Implementation protected FTConn getConn(String did) throws Exception { return go().getConn(did); }
    @Implementation protected void closeByDid(String did) throws Exception { go().closeByDid(did); }
    @Implementation protected void closeAll() { go().closeAll(); }
    @Implementation protected APConfig getWifiConf(String did) { return go().getWifiConf(did); }
    @Implementation protected APConfig getWifiConfV2(String did) throws Exception { return go().getWifiConfV2(did); }
    @Implementation protected String getWifiPassBySSID(String ssid) { return go().getWifiPassBySSID(ssid); }
    @Implementation protected void setIotgwAddr(String addr) { go().setIotgwAddr(addr); }
}
