/*
 * Exercises a connected frame through libxc_avsdk_channel: folders, files and written data, paged
 * and filtered listing, settings, format and reset, custom commands, and SDK callbacks to
 * IpcConfigHelper's listeners. Two FlutterConnect helpers are also called directly.
 * ConnectedTestBase has already run initIpc, and each test connects its own did.
 * PhotoFrame.of(did) gives the test the device side, which it uses to preset state and to fire
 * callbacks. The json helper parses a string reply, and addFile builds a fileAdd request.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xc.august.ipc.bean.PpiotCmdExec;
import com.xc.august.ipc.bean.XCCustom;
import com.xc.august.ipc.bean.XCPush;
import frame.PhotoFrame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import kotlin.KotlinNullPointerException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Folders, files, settings, upkeep, custom commands and SDK callbacks, with the rules they rest on, through the app's channel to a connected frame. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends ConnectedTestBase {
    /**
     * ok has already asserted success, and the reply must be a JSON string.
     */
    JSONObject json(String method, Object... keysAndValues) throws Exception {
        return new JSONObject((String) ok(method, keysAndValues));
    }

    /**
     * The request is built by string concatenation, so dir must not contain a quote. The file name
     * is always "f" followed by the id.
     */
    void addFile(String did, long id, String dir, int type) {
        ok("fileAdd", "did", did, "reqJson", "{\"file_id\":" + id + ",\"dir_path\":\"" + dir + "\",\"file_name\":\"f" + id + "\",\"file_type\":" + type + "}");
    }

    @Test
    public void foldersAreMadeRenamedAndDeleted() throws Exception {
        String did = connect("FRAME-DIRS");
        // trip is created and then renamed to holiday, and family is created and then deleted, so
        // only holiday should be listed.
        ok("dirCreate", "did", did, "dirPath", "/", "dirName", "trip");
        ok("dirCreate", "did", did, "dirPath", "/", "dirName", "family");
        ok("dirEdit", "did", did, "dirPath", "/", "dirName", "trip", "newDirName", "holiday");
        ok("dirDel", "did", did, "dirPath", "/", "dirName", "family");
        assertEquals("[\"holiday\"]", json("dirList", "did", did, "dirPath", "/").getJSONArray("dirs").toString());
    }

    @Test
    public void filesAreAddedEditedMarkedDeletedAndWritten() throws Exception {
        String did = connect("FRAME-FILES");
        ok("dirCreate", "did", did, "dirPath", "/", "dirName", "a");
        addFile(did, 1, "/a", 4);
        addFile(did, 2, "/a", 5);
        ok("fileEdit", "did", did, "dirPath", "/a", "fileName", "x.jpg", "fileId", 1);
        ok("fileAttrSet", "did", did, "reqJson", "{\"file_id\":1,\"file_attr\":1}");
        // fileDel takes a list of ids, even for a single file.
        ok("fileDel", "did", did, "dirPath", "/a", "fileId", List.of(2));
        // The second half is written before the first. The stored bytes 0 to 7 show that each
        // offset is honoured whatever the order, and the idle lets both writes land.
        ok("writeFileData", "did", did, "fileid", 1, "offset", 4, "buf", new byte[] {4, 5, 6, 7});
        ok("writeFileData", "did", did, "fileid", 1, "offset", 0, "buf", new byte[] {0, 1, 2, 3});
        host.idle(200);

        JSONArray files = json("dirList", "did", did, "dirPath", "/a").getJSONArray("files");
        assertEquals(1, files.length());
        assertEquals("x.jpg", files.getJSONObject(0).getString("file_name"));
        assertEquals(1, files.getJSONObject(0).getInt("file_attr"));
        // Only file 1 holds data, 8 bytes, so used is 8.
        assertEquals(8, json("storageInfo", "did", did).getLong("used"));
        assertArrayEquals(new byte[] {0, 4}, (byte[]) ok("fileThumList", "did", did, "thumFid", 1, "mode", 1));
        // a mode other than small or middle asks for the big thumbnail
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}, (byte[]) ok("fileThumList", "did", did, "thumFid", 1, "mode", 9));
    }

    @Test
    public void dirListPagesWithDefaultsUnlessPageAndPageSizeComeTogether() throws Exception {
        String did = connect("FRAME-PAGES");
        addFile(did, 1, "/", 4);
        addFile(did, 2, "/", 4);
        addFile(did, 3, "/", 5);
        ok("fileAttrSet", "did", did, "reqJson", "{\"file_id\":3,\"file_attr\":1}");
        // Page is given without pageSize, so the default size of 10 applies and all three files
        // fit.
        JSONObject all = json("dirList", "did", did, "dirPath", "/", "page", 1);
        assertEquals(10, all.getInt("page_size"));
        assertEquals(3, all.getJSONArray("files").length());
        // filterType missing: the page and size already read stay, the filters keep their defaults
        JSONObject second = json("dirList", "did", did, "dirPath", "/", "page", 1, "pageSize", 2);
        // total counts all three files, while page 1 of size 2 begins with file 3.
        assertEquals(3, second.getInt("total"));
        assertEquals(3, second.getJSONArray("files").getJSONObject(0).getLong("file_id"));
        // Only file 3 has type 5.
        assertEquals(1, json("dirList", "did", did, "dirPath", "/", "page", 0, "pageSize", 5, "filterType", "[5]").getInt("total"));
        // Files 1 and 2 keep attribute 0, and file 3 was set to 1, so two match.
        assertEquals(2, json("dirList", "did", did, "dirPath", "/", "page", 0, "pageSize", 5, "filterType", "[4,5]", "filterAttr", "[0]").getInt("total"));
    }

    @Test
    public void settingsRoundTripOnTheDevice() throws Exception {
        String did = connect("FRAME-SETTINGS");
        // The SSID is set on the device side, so getNetWorkInfo must report it.
        PhotoFrame.of(did).joinWifi("Home", "pw");
        ok("volumeSet", "did", did, "volume", 30);
        assertEquals(30, ok("volumeGet", "did", did));
        assertEquals(true, ok("setTimeZone", "did", did, "tz", "Asia/Shanghai"));
        JSONObject zone = json("getTimeZone", "did", did);
        assertEquals("Asia/Shanghai", zone.getString("timezone"));
        // Offsets are in minutes: 480 for UTC+8.
        assertEquals(480, zone.getInt("zone_offset"));
        assertEquals(true, ok("setTimeZone", "did", did, "tz", "America/New_York"));
        zone = json("getTimeZone", "did", did);
        // The offset stays -300 whether or not daylight time applies. DST is reported separately
        // and checked against the JVM's rules for today.
        assertEquals(-300, zone.getInt("zone_offset"));
        assertEquals(TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()), zone.getBoolean("dst"));
        // An empty zone answers false rather than failing.
        assertEquals(false, ok("setTimeZone", "did", did, "tz", ""));
        ok("eventRecordSet", "did", did, "time", 1);
        assertEquals(1, ok("eventRecordGet", "did", did));
        String cruise = "{\"channel\":0,\"enable\":1,\"interval\":30,\"start_time\":480,\"end_time\":1320}";
        ok("timedcruiseSet", "did", did, "reqJson", cruise);
        // The stored cruise JSON comes back as the exact same string.
        assertEquals(cruise, ok("timedcruiseGet", "did", did));
        assertEquals("Home", json("getNetWorkInfo", "did", did).getString("ssid"));
        assertEquals(1, ok("secretGet", "did", did));
    }

    @Test
    public void formatReportsItsRateAndEmptiesTheDeviceAndResetRestoresDefaults() throws Exception {
        String did = connect("FRAME-UPKEEP");
        addFile(did, 1, "/", 4);
        // Data and a non-default volume are set first so that format and reset have something to
        // undo.
        ok("writeFileData", "did", did, "fileid", 1, "offset", 0, "buf", new byte[] {1, 2, 3});
        ok("volumeSet", "did", did, "volume", 70);
        host.idle(100);
        ok("storageFormat", "did", did);
        host.awaitEvent(e -> Integer.valueOf(100).equals(((Map<?, ?>) e).get("rate")), 5000);
        List<Object> rates = new ArrayList<>();
        // Only storageRate events count here, in arrival order, and they must climb in steps of 10
        // from 0 to 100.
        for (Object e : host.events) if ("storageRate".equals(((Map<?, ?>) e).get("event"))) rates.add(((Map<?, ?>) e).get("rate"));
        assertEquals(Arrays.asList(0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100), rates);
        assertEquals(0, json("storageInfo", "did", did).getLong("used"));
        ok("reset", "did", did);
        // Reset brings the volume back from 70 to 50.
        assertEquals(50, ok("volumeGet", "did", did));
    }

    @Test
    public void customCommandIsAnsweredByTheDevice() throws Exception {
        String did = connect("FRAME-CMD");
        // The first command stores pint [1,2] under cid 7. The second, without pint, gets the
        // stored values back with ans true.
        ok("execIOTCMD", "did", did, "req", "{\"iot_cmds\":{\"did\":\"" + did + "\",\"cmds\":[{\"cid\":7,\"pint\":[1,2]}],\"seq\":1}}");
        JSONObject answer = new JSONObject((String) ok("execIOTCMD", "did", did, "req", "{\"iot_cmds\":{\"did\":\"" + did + "\",\"cmds\":[{\"cid\":7}],\"seq\":2}}"))
                .getJSONObject("iot_cmds");
        assertTrue(answer.getBoolean("ans"));
        assertEquals("[1,2]", answer.getJSONArray("cmds").getJSONObject(0).getJSONArray("pint").toString());
    }

    @Test
    public void deviceCallbacksReachTheHelpersListeners() throws Exception {
        String did = connect("FRAME-CALLBACKS");
        addFile(did, 5, "/", 4);
        ok("writeFileData", "did", did, "fileid", 5, "offset", 0, "buf", new byte[] {9, 8});
        host.idle(100);
        List<String> heard = new ArrayList<>();
        PhotoFrame frame = PhotoFrame.of(did);
        // Before the listeners are set, cmd 3 is answered with an empty object.
        assertEquals(List.of("{}"), frame.ask("{\"cmd\":3}", false));
        helper.setFirmwareRateListener((d, channel, rate) -> heard.add("firmware " + rate));
        helper.setPushListener(push -> heard.add("push " + push.getDid() + " " + push.getMsg()));
        helper.setCustomerListener((d, data) -> heard.add("customer " + Arrays.toString(data)));
        helper.setFileListener((d, fileId, offset, payload) -> heard.add("file " + fileId + " " + offset + " " + Arrays.toString(payload)));
        // The cmd listener answers with cmd plus 1 and "re " before the data, which gives the cmd
        // 4 reply checked below.
        helper.setCmdListener(custom -> new XCCustom(custom.getCmd() + 1, "re " + custom.getData()));
        helper.setConnPpiotListener((d, cmd) -> new PpiotCmdExec(cmd.getT(), d, "", cmd.getCmds(), cmd.getSeq(), 0, true));
        // tearDown clears only the file receive listener on the shared helper. The finally clears
        // these listeners so that a failure cannot leave them set for later tests.
        try {
            frame.upgrade();
            frame.push("{\"did\":\"" + did + "\",\"type\":1,\"msg\":\"low battery\"}");
            frame.sendCustomer(new byte[] {7});
            frame.sendFile(5);
            assertEquals(List.of("{\"cmd\":4,\"data\":\"re q\"}"), frame.ask("{\"cmd\":3,\"data\":\"q\"}", false));
            // The reply must keep the request's seq 9 and carry the ans true that the ppiot
            // listener sets.
            String reply = frame.ask("{\"t\":0,\"did\":\"" + did + "\",\"sdid\":\"\",\"cmds\":[{\"cid\":2}],\"seq\":9,\"timestamp\":0}", true).get(0);
            assertTrue(reply, reply.contains("\"seq\":9") && reply.contains("\"ans\":true"));
        } finally {
            helper.setFirmwareRateListener(null);
            helper.setPushListener(null);
            helper.setCustomerListener(null);
            helper.setFileListener(null);
            helper.setCmdListener(null);
            helper.setConnPpiotListener(null);
        }
        // Only four listeners record anything: firmware in steps of 25, then push, customer and
        // file in the order they were fired. The cmd and ppiot listeners only answer.
        assertEquals(Arrays.asList("firmware 0", "firmware 25", "firmware 50", "firmware 75", "firmware 100",
                "push " + did + " low battery", "customer [7]", "file 5 0 [9, 8]"), heard);
    }

    @Test
    public void secondsShowAsClockTimeUpTo99Hours() {
        FlutterConnect connect = FlutterConnect.Companion.getINSTANCE();
        // An internal Kotlin member is reached from Java through its module-suffixed name. Zero
        // gives the short "00:00".
        assertEquals("00:00", connect.convertSecondsToTime$flutter_photo_frame(0));
        assertEquals("00:59:59", connect.convertSecondsToTime$flutter_photo_frame(3599));
        assertEquals("01:01:01", connect.convertSecondsToTime$flutter_photo_frame(3661));
        // 360000 seconds is 100 hours, and the result is held at 99:59:59.
        assertEquals("99:59:59", connect.convertSecondsToTime$flutter_photo_frame(360000));
    }

    @Test
    public void errorsWithoutMessageFromAMissingConnectionMapToConnIsNil() {
        FlutterConnect connect = FlutterConnect.Companion.getINSTANCE();
        // An exception with no message maps to conn_is_nil when it is a KotlinNullPointerException
        // or its toString holds "conn is nil". Otherwise the message is used, and with no message
        // the class name is used.
        assertEquals("conn_is_nil", connect.errorMessage$flutter_photo_frame(new KotlinNullPointerException()));
        assertEquals("conn_is_nil", connect.errorMessage$flutter_photo_frame(new RuntimeException() {
            @Override
            public String toString() {
                return "go.Universe$proxyerror: conn is nil";
            }
        }));
        assertEquals("conn is closed", connect.errorMessage$flutter_photo_frame(new Exception("conn is closed")));
        assertEquals("java.lang.IllegalStateException", connect.errorMessage$flutter_photo_frame(new IllegalStateException()));
    }
}
