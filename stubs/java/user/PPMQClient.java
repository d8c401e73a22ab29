// Stand-in for the P2P SDK (gomobile package user; outside code, not served).
package user;

public class PPMQClient {
    public void start() {
    }

    public void stop() {
    }
}
