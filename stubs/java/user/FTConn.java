// Stand-in for the P2P SDK (gomobile package user; outside code, not served): one connection to a
// device.
package user;

public class FTConn {
    public void dail() throws Exception {
    }
}
