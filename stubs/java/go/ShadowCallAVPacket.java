// Stand-in for the P2P SDK (gomobile, outside code, not served): serves the native accessors of the
// committed user.CallAVPacket from fields of this shadow (robolectric.properties lists it).
package go;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "user.CallAVPacket")
public class ShadowCallAVPacket {
    /**
     * Each value lives in a field of this shadow, one set per Java object, where gomobile's native
     * accessors read and write the Go struct; a new packet starts with nulls and zeros.
     */
    private String did;
    private int aviFrame;
    private int avFormat;
    private int avChannel;
    private int avSeq;
    private long timestamp;
    private int source;
    private long fileID;
    private byte[] payload;
    private byte[] extData;
    private String extJSON;

    @Implementation protected String getDid() { return did; }
    @Implementation protected void setDid(String v) { did = v; }
    @Implementation protected int getAVIFrame() { return aviFrame; }
    @Implementation protected void setAVIFrame(int v) { aviFrame = v; }
    @Implementation protected int getAVFormat() { return avFormat; }
    @Implementation protected void setAVFormat(int v) { avFormat = v; }
    @Implementation protected int getAVChannel() { return avChannel; }
    @Implementation protected void setAVChannel(int v) { avChannel = v; }
    @Implementation protected int getAVSeq() { return avSeq; }
    @Implementation protected void setAVSeq(int v) { avSeq = v; }
    @Implementation protected long getTimestamp() { return timestamp; }
    @Implementation protected void setTimestamp(long v) { timestamp = v; }
    @Implementation protected int getSource() { return source; }
    @Implementation protected void setSource(int v) { source = v; }
    @Implementation protected long getFileID() { return fileID; }
    @Implementation protected void setFileID(long v) { fileID = v; }
    @Implementation protected byte[] getPayload() { return payload; }
    @Implementation protected void setPayload(byte[] v) { payload = v; }
    @Implementation protected byte[] getExtData() { return extData; }
    @Implementation protected void setExtData(byte[] v) { extData = v; }
    @Implementation protected String getExtJSON() { return extJSON; }
    @Implementation protected void setExtJSON(String v) { extJSON = v; }
}
