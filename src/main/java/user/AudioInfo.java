/*
 * Java proxy for a native audio record with six integer fields, each read and written through
 * native accessors on the object identified by refnum. The package-private constructor wraps an
 * existing reference, and the public one asks native code for a new object. Both register the
 * proxy with Seq so the reference is tracked. equals, hashCode and toString call every getter, so
 * each call reads the current native values.
 */
package user;

import go.Seq;

import java.util.Arrays;

// AudioInfo
public final class AudioInfo implements Seq.Proxy {
    private final int refnum;

    AudioInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public AudioInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    /**
     * Raises the reference count through Seq before returning refnum, so whoever receives the
     * number holds its own count.
     */
    @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
    }

    private static native int __New();
    
    public final native int getCode();
    public final native void setCode(int v);
    
    public final native int getCodec();
    public final native void setCodec(int v);
    
    public final native int getRate();
    public final native void setRate(int v);
    
    public final native int getBit();
    public final native void setBit(int v);
    
    public final native int getTrack();
    public final native void setTrack(int v);
    
    public final native int getRender();
    public final native void setRender(int v);
    

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AudioInfo)) {
            return false;
        }
        AudioInfo that = (AudioInfo)o;
        if (this.getCode() != that.getCode()) {
            return false;
        }
        if (this.getCodec() != that.getCodec()) {
            return false;
        }
        if (this.getRate() != that.getRate()) {
            return false;
        }
        if (this.getBit() != that.getBit()) {
            return false;
        }
        if (this.getTrack() != that.getTrack()) {
            return false;
        }
        if (this.getRender() != that.getRender()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Boxes the six ints into an array and hashes them. Objects that are equal get equal
        // hashes, because equals compares exactly these fields.
        return Arrays.hashCode(new Object[] {getCode(), getCodec(), getRate(), getBit(), getTrack(), getRender()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AudioInfo").append("{");
        b.append("Code:").append(getCode()).append(",");
        b.append("Codec:").append(getCodec()).append(",");
        b.append("Rate:").append(getRate()).append(",");
        b.append("Bit:").append(getBit()).append(",");
        b.append("Track:").append(getTrack()).append(",");
        b.append("Render:").append(getRender()).append(",");
        return b.append("}").toString();
    }

    static {
        // Calling a static method of User here forces User's static initialisation to run when
        // this class loads, before any native method is used.
        User.touch();
    }
}
