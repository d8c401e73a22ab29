// Stand-in for the P2P SDK (gomobile package user; outside code, not served): one connection to a
// device, made by User.newFTConn and opened by dail; each call goes to the photo-frame stand-in.
package user;

import frame.PhotoFrame;

public class FTConn {
    private final GoConfig config;
    private final String did;
    private final ConnCB dropCallback;
    private volatile PhotoFrame frame;

    FTConn(GoConfig config, String did, ConnCB dropCallback) {
        this.config = config;
        this.did = did;
        this.dropCallback = dropCallback;
    }

    public void dail() throws Exception {
        if (config == null) throw new Exception("config is nil");
        config.checkOpen();
        PhotoFrame.of(did).attach(this);
        frame = PhotoFrame.of(did);
        config.conns.put(did, this);
        config.log("connected " + did);
    }

    private PhotoFrame frame() throws Exception {
        PhotoFrame f = frame;
        if (f == null) throw new Exception("conn is closed");
        return f;
    }

    /** Closed from this side: the device lets the link go and no drop is reported. */
    void close() {
        PhotoFrame f = frame;
        frame = null;
        config.conns.remove(did, this);
        if (f != null) f.detach(this);
        config.log("closed " + did);
    }

    /** The device dropped the link (a reboot): the app hears it through ConnCB. */
    public void dropped() {
        frame = null;
        config.conns.remove(did, this);
        config.log("dropped " + did);
        if (dropCallback != null) dropCallback.connCallback(config.user, did);
    }

    /** Where what the device sends over this link is handed on. */
    public XCSdkCB callback() {
        return config.callback;
    }

    public String dirList(String dirPath, String filterType, String filterAttr, long page, long size) throws Exception { return frame().dirList(dirPath, filterType, filterAttr, page, size); }
    public void dirCreate(String dirPath, String dirName) throws Exception { frame().dirCreate(dirPath, dirName); }
    public void dirEdit(String dirPath, String dirName, String newDirName) throws Exception { frame().dirEdit(dirPath, dirName, newDirName); }
    public void dirDel(String dirPath, String dirName) throws Exception { frame().dirDel(dirPath, dirName); }
    public long fileAdd(String reqJson) throws Exception { return frame().fileAdd(reqJson); }
    public void fileEdit(String dirPath, String fileName, long fileId) throws Exception { frame().fileEdit(dirPath, fileName, fileId); }
    public void fileDel(String dirPath, String fileIdsJson) throws Exception { frame().fileDel(dirPath, fileIdsJson); }
    public void fileAttrSet(String reqJson) throws Exception { frame().fileAttrSet(reqJson); }
    public byte[] fileThumList(long thumFid, int mode) throws Exception { return frame().fileThumList(thumFid, mode); }
    /**
     * The channel argument goes nowhere here, though gomobile's native method would pass it into
     * Go; the same holds for the volume, time, record, network, secret, reboot, reset and
     * storage-info calls, while storageFormat passes it on.
     */
    public void writeFileData(long fileId, long offset, long channel, byte[] buf) throws Exception { frame().writeFileData(this, fileId, offset, buf); }
    public long volumeGet(int channel) throws Exception { return frame().volumeGet(); }
    public void volumeSet(int channel, int volume) throws Exception { frame().volumeSet(volume); }
    public String timeGet(int channel) throws Exception { return frame().timeGet(); }
    public void timeSet(int channel, boolean dst, long nowTime, String timezone, int zoneOffset) throws Exception { frame().timeSet(dst, nowTime, timezone, zoneOffset); }
    public long eventRecordGet(int channel) throws Exception { return frame().eventRecordGet(); }
    public void eventRecordSet(int channel, int status) throws Exception { frame().eventRecordSet(status); }
    public String timedcruiseGet(int channel) throws Exception { return frame().timedcruiseGet(); }
    public void timedcruiseSet(String json) throws Exception { frame().timedcruiseSet(json); }
    public String networkInfoGet(int channel) throws Exception { return frame().networkInfoGet(); }
    public long secretGet(int channel) throws Exception { return frame().secretGet(); }
    public void reboot(int channel) throws Exception { frame().reboot(); }
    public void reset(int channel) throws Exception { frame().reset(); }
    public String storageInfo(int channel) throws Exception { return frame().storageInfo(); }
    public void storageFormat(int channel) throws Exception { frame().storageFormat(channel); }
    public String execIOTCMD(String req) throws Exception { return frame().execIOTCMD(req); }
}
