/*
 * Java proxy for a native devices object that exposes no fields to Java. It only creates or wraps
 * a native reference and registers it with Seq, so any two instances are equal and all of them
 * hash to 1.
 */
package user;

import go.Seq;

import java.util.Arrays;

// devices structure
public final class Devices implements Seq.Proxy {
    private final int refnum;

    Devices(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Devices() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    @Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
    }

    private static native int __New();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Devices)) {
            return false;
        }
        Devices that = (Devices)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Devices").append("{");
        return b.append("}").toString();
    }

    static {
        // Calling User.touch forces User's static initialisation when this class loads.
        User.touch();
    }
}
