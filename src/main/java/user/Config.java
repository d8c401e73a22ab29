/*
 * Java proxy for a native SDK configuration and connection manager, created from an XCSdkCB object
 * passed to native code. All working methods are native. They set credentials, log options,
 * discovery and relay addresses, and KCP and heartbeat parameters. They also hand out per-device
 * connections, queued AV packets and Wi-Fi settings. Several of them throw Exception when native
 * code reports an error. The proxy has no Java-visible fields, so equality and hashing do not
 * depend on state.
 */
package user;

import go.Seq;

import java.util.Arrays;

public final class Config implements Seq.Proxy {
    private final int refnum;

    Config(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * obj goes into the native constructor; the returned refnum is the handle that every native
     * method below works on.
     */
    public Config(XCSdkCB obj) { this.refnum = __NewConfig(obj); Seq.trackGoRef(refnum, this); }

    @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
    }

    private static native int __NewConfig(XCSdkCB obj);

    public native void deinit();
    
    public native void setLog(byte ex, boolean enable) throws Exception;
    
    // SDK version string
    public native String getVer();
    
    public native String debugConfig();
    
    public native void checkConfig() throws Exception;
    
    public native void setClientID(String AppID, String AppKey) throws Exception;
    
    public native String read();
    
    // set SDK username, password
    public native void setUserPass(String username, String userpass) throws Exception;
    
    // set max buffer size
    public native long setMaxBufferSize(long sz);
    
    public native void setDiscovery(String addr, long port, long timeout);
    
    // add relay server ip addr
    public native void addGlbsAddr(String addr) throws Exception;
    
    public native void addDidSlat(String ip, String id);
    
    public native String getDidSlat(String id);
    
    public native void clearGlbsAddr();
    
    public native void clearAllSlat();
    
    public native boolean autoDetectNetwork();
    
    // set heart beat time
    public native void setHBMS(long ms);
    
    public native void setFailHB(long v);
    
    public native void setFmtAvseq(boolean v);
    
    // set KCP nodelay, interval, resend, nc, sndWnd, rcvWnd, mtu
    public native void setKCP(int nodelay, int interval, int resend, int nc, int sndwnd, int rcvwnd, int mtu);
    
    // set KCP as fast mode
    public native void setKCPFast();
    
    // set KCP as normal mode
    public native void setKCPNormal();
    
    // enable to use UPnP
    public native void setUpnp(boolean v);
    
    public native FTConn getConn(String did) throws Exception;
    
    public native void closeByDid(String did) throws Exception;
    
    public native CallAVPacket getAVQueue() throws Exception;
    
    public native void setAVQueue(boolean v);
    
    public native void setAVQueueDid(String did);
    
    public native void closeAll();
    
    public native APConfig getWifiConf(String setting) throws Exception;
    
    public native APConfig getWifiConfV2(String setting) throws Exception;
    
    public native String getWifiPassBySSID(String ssid);
    
    public native int getVideoQueueCount();
    
    public native int getAudioQueueCount();
    
    public native void setIotgwAddr(String addr);
    
    public native void setUseLSign(boolean v);
    
    public native void setSignTimeoutSec(long v);
    

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Config)) {
            return false;
        }
        Config that = (Config)o;
        // No fields are compared, so any two Config proxies are equal, even ones wrapping
        // different native objects.
        return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode of an empty array is 1, so every Config hashes to 1, which is consistent
        // with equals.
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Config").append("{");
        return b.append("}").toString();
    }

    static {
        // Calling User.touch here runs User's static initialisation when this class loads.
        User.touch();
    }
}
