// Stand-in for the P2P SDK (gomobile package user; outside code, not served).
package user;

public class ConnCache {
    public void start() {
    }

    public void addDids(String didsJson) throws Exception {
    }
}
