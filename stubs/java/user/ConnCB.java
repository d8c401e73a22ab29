// Stand-in for the P2P SDK (gomobile package user; outside code, not served): told when a
// connection made by User.newFTConn drops.
package user;

public interface ConnCB {
    void connCallback(String uid, String did);
}
