// Stand-in for the P2P SDK's gomobile runtime (outside code, not served): proxies are tracked by
// reference number; there is no Go side behind them.
package go;

public abstract class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }

    public static void incGoRef(int refnum, Proxy proxy) {
    }
}
