// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the callbacks through
// which the SDK hands on what the devices send.
package user;

public abstract class XCSdkCB {
    public abstract void storageFormatRateCB(String did, int cmd, int progress);

    public abstract void firewareRateCB(String did, int cmd, int progress);

    public abstract void customerCB(String did, byte[] b);

    public abstract String customerCmdCB(String did, String reqCmd);

    public abstract void fileRecvRateCB(String did, long fileId, long size);

    public abstract void fileCB(String did, CallFilePacket cp);

    public abstract void ppiotCmdCB(String cmd);

    public abstract void audioVideoCB(String did, CallAVPacket packet);

    public abstract String connPpiotCmdCB(String did, String reqJson);
}
