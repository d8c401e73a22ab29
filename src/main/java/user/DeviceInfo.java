/*
 * Java proxy for a native device description. It holds an id, an IP address, a netmask, a
 * listening port, an SDK version string, the Lsign and Skill strings, and an IoT flag. Each
 * accessor is native and reads or writes the object behind refnum. The public constructor makes a
 * new native object, the package one wraps an existing reference, and both register the proxy with
 * Seq. equals, hashCode and toString read all eight fields through the getters each time they run.
 */
package user;

import go.Seq;

import java.util.Arrays;

// device basic info
public final class DeviceInfo implements Seq.Proxy {
    private final int refnum;

    DeviceInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public DeviceInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    /**
     * Adds a Seq reference before returning refnum, so the receiver of the number holds its own
     * count.
     */
    @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
    }

    private static native int __New();
    
    public final native String getDid();
    public final native void setDid(String v);
    
    public final native String getIpaddr();
    public final native void setIpaddr(String v);
    
    public final native String getNetmask();
    public final native void setNetmask(String v);
    
    public final native int getLisPort();
    public final native void setLisPort(int v);
    
    public final native String getSdkVer();
    public final native void setSdkVer(String v);
    
    public final native String getLsign();
    public final native void setLsign(String v);
    
    public final native String getSkill();
    public final native void setSkill(String v);
    
    public final native boolean getIotDevice();
    public final native void setIotDevice(boolean v);
    

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo that = (DeviceInfo)o;
        // The same null-aware check repeats for each string field: two nulls match, a single null
        // fails, and otherwise String.equals decides.
        String this_Did = this.getDid();
        String that_Did = that.getDid();
        if (this_Did == null) {
            if (that_Did != null) {
                return false;
            }
        } else if (!this_Did.equals(that_Did)) {
            return false;
        }
        String this_Ipaddr = this.getIpaddr();
        String that_Ipaddr = that.getIpaddr();
        if (this_Ipaddr == null) {
            if (that_Ipaddr != null) {
                return false;
            }
        } else if (!this_Ipaddr.equals(that_Ipaddr)) {
            return false;
        }
        String this_Netmask = this.getNetmask();
        String that_Netmask = that.getNetmask();
        if (this_Netmask == null) {
            if (that_Netmask != null) {
                return false;
            }
        } else if (!this_Netmask.equals(that_Netmask)) {
            return false;
        }
        // Primitive fields such as the port and the IoT flag compare directly with !=.
        if (this.getLisPort() != that.getLisPort()) {
            return false;
        }
        String this_SdkVer = this.getSdkVer();
        String that_SdkVer = that.getSdkVer();
        if (this_SdkVer == null) {
            if (that_SdkVer != null) {
                return false;
            }
        } else if (!this_SdkVer.equals(that_SdkVer)) {
            return false;
        }
        String this_Lsign = this.getLsign();
        String that_Lsign = that.getLsign();
        if (this_Lsign == null) {
            if (that_Lsign != null) {
                return false;
            }
        } else if (!this_Lsign.equals(that_Lsign)) {
            return false;
        }
        String this_Skill = this.getSkill();
        String that_Skill = that.getSkill();
        if (this_Skill == null) {
            if (that_Skill != null) {
                return false;
            }
        } else if (!this_Skill.equals(that_Skill)) {
            return false;
        }
        if (this.getIotDevice() != that.getIotDevice()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Hashes the eight fields that equals compares. Boxed values and strings use their own
        // hashCode, and a null string counts as 0.
        return Arrays.hashCode(new Object[] {getDid(), getIpaddr(), getNetmask(), getLisPort(), getSdkVer(), getLsign(), getSkill(), getIotDevice()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DeviceInfo").append("{");
        b.append("Did:").append(getDid()).append(",");
        b.append("Ipaddr:").append(getIpaddr()).append(",");
        b.append("Netmask:").append(getNetmask()).append(",");
        b.append("LisPort:").append(getLisPort()).append(",");
        b.append("SdkVer:").append(getSdkVer()).append(",");
        b.append("Lsign:").append(getLsign()).append(",");
        b.append("Skill:").append(getSkill()).append(",");
        // Every field is followed by a comma, the last one included, so the text always ends with
        // ",}".
        b.append("IotDevice:").append(getIotDevice()).append(",");
        return b.append("}").toString();
    }

    static {
        // Forces User's static initialisation when this class loads.
        User.touch();
    }
}
