// Stand-in for the photo frame (a device, not rebuilt): one plain in-memory frame per did whose
// folders, files, settings and Wi-Fi follow the calls that reach it through the SDK stand-in.
package frame;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import user.CallFilePacket;
import user.FTConn;
import user.PPMQClient;
import user.XCSdkCB;

public final class PhotoFrame {
    public static final long CAPACITY = 1L << 30;
    private static final Map<String, PhotoFrame> frames = new ConcurrentHashMap<>();
    private static final AtomicInteger apPorts = new AtomicInteger(20191);
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private static final class Entry {
        final long id;
        String dir;
        String name;
        int type;
        int attr;
        byte[] data = new byte[0];

        Entry(long id) {
            this.id = id;
        }
    }

    public final String did;
    private final List<FTConn> links = new CopyOnWriteArrayList<>();
    private final ExecutorService worker;
    private final TreeSet<String> dirs = new TreeSet<>();
    private final Map<Long, Entry> files = new LinkedHashMap<>();
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> registers = new ConcurrentHashMap<>();
    private boolean online = true;
    private int volume;
    private int eventRecord;
    private int secret;
    private String timedcruise;
    private String timezone;
    private int zoneOffset;
    private boolean dst;
    private long clock;
    private long clockSetAt;
    private String wifiSsid = "";
    private String wifiPass = "";
    private int apPort;
    private boolean iotDevice;
    private String skill = "";

    private PhotoFrame(String did) {
        this.did = did;
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "frame " + did);
            thread.setDaemon(true);
            return thread;
        });
        dirs.add("/");
        defaults();
    }

    /** The frame with this did, made on first reach. */
    public static PhotoFrame of(String did) {
        return frames.computeIfAbsent(did, PhotoFrame::new);
    }

    private synchronized void defaults() {
        volume = 50;
        eventRecord = 0;
        secret = 0;
        timedcruise = "{\"channel\":0,\"enable\":0,\"interval\":0,\"start_time\":0,\"end_time\":0}";
        timezone = "UTC";
        zoneOffset = 0;
        dst = false;
        clock = System.currentTimeMillis();
        clockSetAt = clock;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- links from the SDK

    public synchronized void attach(FTConn link) throws Exception {
        if (!online) throw new Exception("device " + did + " is offline");
        links.add(link);
        secret = 1; // the device makes its key when it is first reached
    }

    public void detach(FTConn link) {
        links.remove(link);
    }

    private List<XCSdkCB> callbacks() {
        List<XCSdkCB> list = new ArrayList<>();
        for (FTConn link : links) list.add(link.callback());
        return list;
    }

    // ---- folders and files

    private static String join(String dirPath, String name) {
        return (dirPath.endsWith("/") ? dirPath : dirPath + "/") + name;
    }

    private String dir(String dirPath) throws Exception {
        if (!dirs.contains(dirPath)) throw new Exception("no such dir " + dirPath);
        return dirPath;
    }

    private Entry file(long id) throws Exception {
        Entry entry = files.get(id);
        if (entry == null) throw new Exception("no such file " + id);
        return entry;
    }

    private static List<Integer> ints(String json) throws Exception {
        List<Integer> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) list.add(array.getInt(i));
        return list;
    }

    public synchronized String dirList(String dirPath, String filterType, String filterAttr, long page, long size) throws Exception {
        dir(dirPath);
        List<Integer> types = ints(filterType);
        List<Integer> attrs = ints(filterAttr);
        JSONArray sub = new JSONArray();
        String prefix = join(dirPath, "");
        for (String d : dirs) {
            if (!d.equals(dirPath) && d.startsWith(prefix) && d.indexOf('/', prefix.length()) < 0) {
                sub.put(d.substring(prefix.length()));
            }
        }
        List<Entry> matching = new ArrayList<>();
        for (Entry e : files.values()) {
            if (e.dir.equals(dirPath) && types.contains(e.type) && attrs.contains(e.attr)) matching.add(e);
        }
        JSONArray list = new JSONArray();
        for (long i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
            Entry e = matching.get((int) i);
            list.put(new JSONObject().put("file_id", e.id).put("file_name", e.name).put("file_type", e.type)
                    .put("file_attr", e.attr).put("file_size", e.data.length));
        }
        return new JSONObject().put("dir_path", dirPath).put("page", page).put("page_size", size)
                .put("total", matching.size()).put("dirs", sub).put("files", list).toString();
    }

    public synchronized void dirCreate(String dirPath, String dirName) throws Exception {
        String path = join(dir(dirPath), dirName);
        if (!dirs.add(path)) throw new Exception("dir exists " + path);
    }

    public synchronized void dirEdit(String dirPath, String dirName, String newDirName) throws Exception {
        String from = join(dirPath, dirName);
        String to = join(dirPath, newDirName);
        dir(from);
        if (dirs.contains(to)) throw new Exception("dir exists " + to);
        for (String d : new ArrayList<>(dirs)) {
            if (d.equals(from) || d.startsWith(from + "/")) {
                dirs.remove(d);
                dirs.add(to + d.substring(from.length()));
            }
        }
        for (Entry e : files.values()) {
            if (e.dir.equals(from) || e.dir.startsWith(from + "/")) e.dir = to + e.dir.substring(from.length());
        }
    }

    public synchronized void dirDel(String dirPath, String dirName) throws Exception {
        String path = join(dirPath, dirName);
        dir(path);
        dirs.removeIf(d -> d.equals(path) || d.startsWith(path + "/"));
        files.values().removeIf(e -> e.dir.equals(path) || e.dir.startsWith(path + "/"));
    }

    /** Adds the file (or takes up the one with that id again) and answers the bytes it holds. */
    public synchronized long fileAdd(String reqJson) throws Exception {
        JSONObject req = new JSONObject(reqJson);
        long id = req.getLong("file_id");
        String dirPath = dir(req.optString("dir_path", "/"));
        Entry entry = files.get(id);
        if (entry == null) {
            entry = new Entry(id);
            files.put(id, entry);
        }
        entry.dir = dirPath;
        entry.name = req.optString("file_name");
        entry.type = req.optInt("file_type");
        return entry.data.length;
    }

    public synchronized void fileEdit(String dirPath, String fileName, long fileId) throws Exception {
        Entry entry = file(fileId);
        if (!entry.dir.equals(dirPath)) throw new Exception("no such file " + fileId + " in " + dirPath);
        entry.name = fileName;
    }

    public synchronized void fileDel(String dirPath, String fileIdsJson) throws Exception {
        JSONArray ids = new JSONArray(fileIdsJson);
        for (int i = 0; i < ids.length(); i++) {
            if (!file(ids.getLong(i)).dir.equals(dirPath)) throw new Exception("no such file " + ids.getLong(i) + " in " + dirPath);
        }
        for (int i = 0; i < ids.length(); i++) files.remove(ids.getLong(i));
    }

    public synchronized void fileAttrSet(String reqJson) throws Exception {
        JSONObject req = new JSONObject(reqJson);
        file(req.getLong("file_id")).attr = req.getInt("file_attr");
    }

    /** The thumbnail is the file's bytes taken every 4th (small), 2nd (middle) or each (big). */
    public synchronized byte[] fileThumList(long thumFid, int mode) throws Exception {
        if (mode < 1 || mode > 3) throw new Exception("no such mode " + mode);
        byte[] data = file(thumFid).data;
        int step = 4 >> (mode - 1);
        byte[] body = new byte[(data.length + step - 1) / step];
        for (int i = 0; i < body.length; i++) body[i] = data[i * step];
        return body;
    }

    private long used() {
        long used = 0;
        for (Entry e : files.values()) used += e.data.length;
        return used;
    }

    /** The bytes are stored in turn on the device's own thread; each store is acknowledged. */
    public void writeFileData(FTConn from, long fileId, long offset, byte[] buf) throws Exception {
        synchronized (this) {
            file(fileId);
            if (used() + buf.length > CAPACITY) throw new Exception("storage full");
        }
        byte[] copy = buf.clone();
        worker.execute(() -> {
            long size;
            synchronized (this) {
                Entry entry = files.get(fileId);
                if (entry == null) return;
                if (entry.data.length < offset + copy.length) entry.data = Arrays.copyOf(entry.data, (int) offset + copy.length);
                System.arraycopy(copy, 0, entry.data, (int) offset, copy.length);
                size = entry.data.length;
            }
            pause(2);
            from.callback().fileRecvRateCB(did, fileId, size);
        });
    }

    public synchronized String storageInfo() throws Exception {
        long used = used();
        return new JSONObject().put("total", CAPACITY).put("used", used).put("free", CAPACITY - used).toString();
    }

    /** Reports progress from 0 to 100 while it empties the storage. */
    public void storageFormat(int channel) {
        worker.execute(() -> {
            for (int rate = 0; rate < 100; rate += 10) {
                for (XCSdkCB cb : callbacks()) cb.storageFormatRateCB(did, channel, rate);
                pause(30);
            }
            synchronized (this) {
                files.clear();
                dirs.clear();
                dirs.add("/");
            }
            for (XCSdkCB cb : callbacks()) cb.storageFormatRateCB(did, channel, 100);
        });
    }

    // ---- settings and upkeep

    public synchronized long volumeGet() {
        return volume;
    }

    public synchronized void volumeSet(int volume) throws Exception {
        if (volume < 0 || volume > 100) throw new Exception("volume out of range " + volume);
        this.volume = volume;
    }

    public synchronized String timeGet() throws Exception {
        return new JSONObject().put("timezone", timezone).put("zone_offset", zoneOffset).put("dst", dst)
                .put("now_time", clock + System.currentTimeMillis() - clockSetAt).toString();
    }

    public synchronized void timeSet(boolean dst, long nowTime, String timezone, int zoneOffset) {
        this.dst = dst;
        this.timezone = timezone;
        this.zoneOffset = zoneOffset;
        clock = nowTime;
        clockSetAt = System.currentTimeMillis();
    }

    public synchronized long eventRecordGet() {
        return eventRecord;
    }

    public synchronized void eventRecordSet(int status) {
        eventRecord = status;
    }

    public synchronized String timedcruiseGet() {
        return timedcruise;
    }

    public synchronized void timedcruiseSet(String json) throws Exception {
        timedcruise = new JSONObject(json).toString();
    }

    public synchronized String networkInfoGet() throws Exception {
        Integer signal = networks.get(wifiSsid);
        return new JSONObject().put("ssid", wifiSsid).put("ip", HOST).put("signal", signal == null ? 0 : signal)
                .put("mac", String.format("02:%02x:%02x:%02x:%02x:%02x", (Object[]) macBytes())).toString();
    }

    private Integer[] macBytes() {
        int hash = did.hashCode();
        return new Integer[] {hash >>> 24, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff, did.length() & 0xff};
    }

    public synchronized long secretGet() {
        return secret;
    }

    /** Goes offline a moment later, dropping every link, and comes back. */
    public void reboot() {
        worker.execute(() -> {
            pause(100);
            synchronized (this) {
                online = false;
            }
            for (FTConn link : links) {
                links.remove(link);
                link.dropped();
            }
            pause(300);
            synchronized (this) {
                online = true;
            }
        });
    }

    public void reset() {
        defaults();
    }

    /** Each command stores the pint and pstr it carries under its cid and is answered with what the cid holds. */
    public String execIOTCMD(String req) throws Exception {
        JSONObject request = new JSONObject(req);
        JSONObject cmd = request.has("iot_cmds") ? request.getJSONObject("iot_cmds") : request;
        JSONArray cmds = cmd.getJSONArray("cmds");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < cmds.length(); i++) {
            JSONObject c = cmds.getJSONObject(i);
            JSONObject held = registers.computeIfAbsent(c.getInt("cid"), cid -> new JSONObject());
            for (String key : new String[] {"pint", "pstr"}) {
                if (c.has(key)) held.put(key, c.get(key));
            }
            answers.put(new JSONObject(held.toString()).put("cid", c.getInt("cid")));
        }
        cmd.put("cmds", answers).put("did", did).put("ans", true).put("timestamp", System.currentTimeMillis());
        return request.toString();
    }

    // ---- what the device sends of itself

    public void push(String json) {
        PPMQClient.publish(did, json);
    }

    public void sendCustomer(byte[] data) {
        for (XCSdkCB cb : callbacks()) cb.customerCB(did, data);
    }

    /** Asks the app a custom command (or, with conn, a connection command); answers its replies. */
    public List<String> ask(String json, boolean conn) {
        List<String> replies = new ArrayList<>();
        for (XCSdkCB cb : callbacks()) replies.add(conn ? cb.connPpiotCmdCB(did, json) : cb.customerCmdCB(did, json));
        return replies;
    }

    public void sendFile(long fileId) throws Exception {
        byte[] data;
        synchronized (this) {
            data = file(fileId).data;
        }
        for (int offset = 0; offset < data.length; offset += 6144) {
            byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 6144));
            for (XCSdkCB cb : callbacks()) cb.fileCB(did, new CallFilePacket(fileId, offset, chunk));
        }
    }

    public void upgrade() {
        for (int rate = 0; rate <= 100; rate += 25) {
            for (XCSdkCB cb : callbacks()) cb.firewareRateCB(did, 0, rate);
        }
    }

    // ---- AP mode and Wi-Fi

    /** Starts the device's own access point; an iot device answers the linklemo calls instead. */
    public synchronized PhotoFrame startAp(boolean iotDevice, String skill) {
        apPort = apPorts.getAndIncrement();
        this.iotDevice = iotDevice;
        this.skill = skill;
        return this;
    }

    /** A network the device sees, with its signal quality. */
    public synchronized PhotoFrame sees(String ssid, int qos) {
        networks.put(ssid, qos);
        return this;
    }

    public synchronized void stopAp() {
        apPort = 0;
    }

    public synchronized boolean inApMode() {
        return apPort != 0;
    }

    public synchronized String wifiSsid() {
        return wifiSsid;
    }

    public synchronized String wifiPass() {
        return wifiPass;
    }

    /** Joins the network and so leaves AP mode. */
    public synchronized void joinWifi(String ssid, String pass) {
        wifiSsid = ssid;
        wifiPass = pass;
        stopAp();
    }

    public synchronized JSONObject wifiList() throws Exception {
        JSONArray wifis = new JSONArray();
        for (Map.Entry<String, Integer> n : networks.entrySet()) wifis.put(new JSONObject().put("ssid", n.getKey()).put("qos", n.getValue()));
        return new JSONObject().put("support", 1).put("wifis", wifis);
    }

    /** The devices in AP mode that hear a discovery, as a JSON list of their details. */
    public static String discover(String did, String classCode) throws Exception {
        JSONArray found = new JSONArray();
        for (PhotoFrame f : frames.values()) {
            synchronized (f) {
                if (f.apPort == 0 || (did != null && !did.isEmpty() && !did.equals(f.did))
                        || (classCode != null && !classCode.isEmpty() && !classCode.equals(f.skill))) continue;
                found.put(new JSONObject().put("did", f.did).put("ipaddr", HOST).put("netmask", "255.255.255.0")
                        .put("lis_port", f.apPort).put("sdk_ver", "frame 1.0").put("mode", 1)
                        .put("iot_device", f.iotDevice).put("lsign", "").put("skill", f.skill));
            }
        }
        return found.toString();
    }

    /** The device in AP mode that answers at ipaddr:port, of the iot kind or the other. */
    public static PhotoFrame answering(String ipaddr, long port, boolean iotDevice) throws Exception {
        for (PhotoFrame f : frames.values()) {
            if (HOST.equals(ipaddr) && f.inApMode() && f.apPort == port && f.iotDevice == iotDevice) return f;
        }
        throw new Exception("no answer from " + ipaddr + ":" + port);
    }
}
