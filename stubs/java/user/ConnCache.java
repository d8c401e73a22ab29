// Stand-in for the P2P SDK (gomobile package user; outside code, not served): the dids a config
// keeps in touch with; pushes for them reach its MQ client.
package user;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;

public class ConnCache {
    private final GoConfig config;
    final Set<String> dids = ConcurrentHashMap.newKeySet();

    ConnCache(GoConfig config) {
        this.config = config;
    }

    public void start() {
        config.log("cache start, " + config.settings());
    }

    public void addDids(String didsJson) throws Exception {
        config.checkOpen();
        JSONArray array = new JSONArray(didsJson);
        for (int i = 0; i < array.length(); i++) dids.add(array.getString(i));
        config.log("cache dids " + dids);
    }
}
