// Stand-in for the P2P SDK's gomobile runtime (outside code, not served): Go-side objects are kept
// by reference number, and each Java proxy is tracked to the number it was made for.
package go;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Seq {
    public interface Proxy {
        int incRefnum();
    }

    private static final AtomicInteger nextRefnum = new AtomicInteger(1);
    private static final Map<Integer, Object> goObjects = new ConcurrentHashMap<>();
    // By identity: a proxy's equals may say that all proxies of a type are equal (user.Config).
    private static final Map<Proxy, Integer> proxies = Collections.synchronizedMap(new IdentityHashMap<>());

    /** Keeps a new Go-side object and answers its reference number. */
    public static int newGoRef(Object goObject) {
        int refnum = nextRefnum.getAndIncrement();
        goObjects.put(refnum, goObject);
        return refnum;
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
        proxies.put(proxy, refnum);
    }

    public static void incGoRef(int refnum, Proxy proxy) {
        trackGoRef(refnum, proxy);
    }

    /** The Go-side object behind a proxy, or null for none. */
    public static Object goObject(Proxy proxy) {
        Integer refnum = proxy == null ? null : proxies.get(proxy);
        return refnum == null ? null : goObjects.get(refnum);
    }
}
