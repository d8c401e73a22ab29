/*
 * Java proxy for a native audio/video packet. It holds a device id, frame and ordering fields, a
 * timestamp, a source, a file id, payload bytes, extra header bytes and a JSON string. Every
 * accessor is native and acts on the object named by refnum. The public constructor creates a
 * fresh native packet, the package one wraps an existing reference, and both register with Seq.
 * Config.getAVQueue hands out packets of this type.
 */
package user;

import go.Seq;

import java.util.Arrays;

// AV packet
public final class CallAVPacket implements Seq.Proxy {
    private final int refnum;

    CallAVPacket(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public CallAVPacket() { this.refnum = __NewCallAVPacket(); Seq.trackGoRef(refnum, this); }

    /**
     * Adds a Seq reference before returning refnum, so the holder of the returned number owns one
     * count.
     */
    @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
    }

    private static native int __NewCallAVPacket();
    
    // device id
    public final native String getDid();
    public final native void setDid(String v);
    
    public final native int getAVIFrame();
    public final native void setAVIFrame(int v);
    
    public final native int getAVFormat();
    public final native void setAVFormat(int v);
    
    public final native int getAVChannel();
    public final native void setAVChannel(int v);
    
    public final native int getAVSeq();
    public final native void setAVSeq(int v);
    
    public final native long getTimestamp();
    public final native void setTimestamp(long v);
    
    public final native int getSource();
    public final native void setSource(int v);
    
    public final native long getFileID();
    public final native void setFileID(long v);
    
    public final native byte[] getPayload();
    public final native void setPayload(byte[] v);
    
    // extend head data
    public final native byte[] getExtData();
    public final native void setExtData(byte[] v);
    
    // extend json string
    public final native String getExtJSON();
    public final native void setExtJSON(String v);
    

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CallAVPacket)) {
            return false;
        }
        CallAVPacket that = (CallAVPacket)o;
        // Strings and arrays use a null-aware check: two nulls match, a null against a non-null
        // does not, and otherwise values are compared by content.
        String this_Did = this.getDid();
        String that_Did = that.getDid();
        if (this_Did == null) {
            if (that_Did != null) {
                return false;
            }
        } else if (!this_Did.equals(that_Did)) {
            return false;
        }
        if (this.getAVIFrame() != that.getAVIFrame()) {
            return false;
        }
        if (this.getAVFormat() != that.getAVFormat()) {
            return false;
        }
        if (this.getAVChannel() != that.getAVChannel()) {
            return false;
        }
        if (this.getAVSeq() != that.getAVSeq()) {
            return false;
        }
        if (this.getTimestamp() != that.getTimestamp()) {
            return false;
        }
        if (this.getSource() != that.getSource()) {
            return false;
        }
        if (this.getFileID() != that.getFileID()) {
            return false;
        }
        // Arrays.equals compares byte by byte, so two packets holding separate but identical
        // payload arrays are equal.
        byte[] this_Payload = this.getPayload();
        byte[] that_Payload = that.getPayload();
        if (this_Payload == null) {
            if (that_Payload != null) {
                return false;
            }
        } else if (!Arrays.equals(this_Payload, that_Payload)) {
            return false;
        }
        byte[] this_ExtData = this.getExtData();
        byte[] that_ExtData = that.getExtData();
        if (this_ExtData == null) {
            if (that_ExtData != null) {
                return false;
            }
        } else if (!Arrays.equals(this_ExtData, that_ExtData)) {
            return false;
        }
        String this_ExtJSON = this.getExtJSON();
        String that_ExtJSON = that.getExtJSON();
        if (this_ExtJSON == null) {
            if (that_ExtJSON != null) {
                return false;
            }
        } else if (!this_ExtJSON.equals(that_ExtJSON)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // deepHashCode hashes the byte arrays by content, which matches the content comparison in
        // equals. A plain array hash would give different values for equal packets.
        return Arrays.deepHashCode(new Object[] {getDid(), getAVIFrame(), getAVFormat(), getAVChannel(), getAVSeq(), getTimestamp(), getSource(), getFileID(), getPayload(), getExtData(), getExtJSON()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CallAVPacket").append("{");
        b.append("Did:").append(getDid()).append(",");
        b.append("AVIFrame:").append(getAVIFrame()).append(",");
        b.append("AVFormat:").append(getAVFormat()).append(",");
        b.append("AVChannel:").append(getAVChannel()).append(",");
        b.append("AVSeq:").append(getAVSeq()).append(",");
        b.append("Timestamp:").append(getTimestamp()).append(",");
        b.append("Source:").append(getSource()).append(",");
        b.append("FileID:").append(getFileID()).append(",");
        // append(Object) on a byte array writes the array's type-and-identity form rather than its
        // bytes, so the Payload and ExtData text differs even between equal packets.
        b.append("Payload:").append(getPayload()).append(",");
        b.append("ExtData:").append(getExtData()).append(",");
        b.append("ExtJSON:").append(getExtJSON()).append(",");
        return b.append("}").toString();
    }

    static {
        // Forces User's static initialisation when this class loads, before any native accessor
        // runs.
        User.touch();
    }
}
