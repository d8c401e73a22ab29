// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the MQ client that
// hands on the pushes of the devices in its config's cache while it runs.
package user;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PPMQClient {
    private static final List<PPMQClient> running = new CopyOnWriteArrayList<>();
    private final GoConfig config;

    PPMQClient(GoConfig config) {
        this.config = config;
    }

    public void start() {
        running.add(this);
        config.log("mq start");
    }

    public void stop() {
        running.remove(this);
        config.log("mq stop");
    }

    /** A device's push, as the cloud hands it on. */
    public static void publish(String did, String json) {
        for (PPMQClient client : running) {
            if (client.config.cache != null && client.config.cache.dids.contains(did)) {
                client.config.callback.ppiotCmdCB(json);
            }
        }
    }
}
