/*
 * Checks batch upload through uploadFile and stopUploadFile, and FileUploadTask's flow control.
 * entry writes a temporary file of random bytes seeded by the file id and returns its JSON entry.
 * sizeOnFrame reads back the stored data with thumbnail mode 3. heard scans the Host's events.
 * startHeld runs a task while holding back its acknowledgements so writing stalls at 20 chunks;
 * one test then replays them and the other waits for the timeout.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xc.august.ipc.bean.XCFileReceiveInterface;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Batch upload through the channel, and FileUploadTask's flow control against the frame's acknowledgements. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ConnectedTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Upload callbacks may arrive off the test thread while waitFor reads the list, so a
     * copy-on-write list is used.
     */
    final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Progress is ignored. Errors are recorded as "error", fid and message, followed by
     * "complete".
     */
    final UploadCallback callback = new UploadCallback() {
        @Override
        public void onRate(String did, long fid, long rate) {
        }

        @Override
        public void onError(long fid, Exception e) {
            told.add("error " + fid + " " + e.getMessage());
        }

        @Override
        public void onComplete() {
            told.add("complete");
        }
    };
    String entry(String name, int size, long fileId) throws Exception {
        File file = folder.newFile(name);
        byte[] bytes = new byte[size];
        // Seeding with the file id gives different, repeatable contents for each file.
        new Random(fileId).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return new JSONObject().put("filePath", file.getPath()).put("file_id", fileId).put("dir_path", "/").put("file_name", name).put("file_type", 4).toString();
    }

    long sizeOnFrame(String did, long fileId) throws Exception {
        // Mode 3 asks for the big thumbnail, which returns all stored bytes, so the length is the
        // size held on the frame.
        return ((byte[]) ok("fileThumList", "did", did, "thumFid", fileId, "mode", 3)).length;
    }

    boolean heard(String event, String key, Object value) {
        for (Object e : host.events) {
            Map<?, ?> map = (Map<?, ?>) e;
            if (event.equals(map.get("event")) && value.equals(map.get(key))) return true;
        }
        return false;
    }

    @Test
    public void uploadFilePutsEachFileOnTheFrameWithItsBytes() throws Exception {
        connect("FRAME-UP-A");
        String big = entry("big.jpg", 250_000, 31);
        String small = entry("small.jpg", 5_000, 32);
        assertEquals(true, ok("uploadFile", "did", "FRAME-UP-A", "reqJson", "[" + big + "," + small + "]"));
        // A receivedSize event with each file's full size shows the frame received all of it.
        assertTrue(host.waitFor(() -> heard("receivedSize", "recvsize", 250_000L) && heard("receivedSize", "recvsize", 5_000L), 15_000));
        // The task is cleared once the batch has ended.
        assertTrue(host.waitFor(() -> FlutterConnect.Companion.getINSTANCE().getUploadTask$flutter_photo_frame() == null, 10_000));
        for (String entry : new String[] {big, small}) {
            JSONObject req = new JSONObject(entry);
            byte[] onFrame = (byte[]) ok("fileThumList", "did", "FRAME-UP-A", "thumFid", req.getInt("file_id"), "mode", 3);
            assertArrayEquals(Files.readAllBytes(new File(req.getString("filePath")).toPath()), onFrame);
        }
    }

    @Test
    public void stopUploadFileStopsAndAMissingFileIsReported() throws Exception {
        connect("FRAME-UP-B");
        ok("uploadFile", "did", "FRAME-UP-B", "reqJson", "[" + entry("huge.mp4", 3_000_000, 33) + "]");
        // The upload is stopped only after some data has been acknowledged, so it is stopped part
        // way. The idle lets writing halt before the size is read.
        assertTrue(host.waitFor(() -> heard("receivedSize", "fileid", 33L), 5_000));
        assertEquals(true, ok("stopUploadFile", "did", "FRAME-UP-B"));
        host.idle(500);
        assertTrue(sizeOnFrame("FRAME-UP-B", 33) < 3_000_000);

        // A path to a file that does not exist must be reported as a receivedError event.
        ok("uploadFile", "did", "FRAME-UP-B", "reqJson", "[{\"filePath\":\"" + folder.getRoot() + "/none.jpg\",\"file_id\":34}]");
        assertNotNull(host.awaitEvent(e -> "receivedError".equals(((Map<?, ?>) e).get("event")), 5_000));
    }

    /** Starts a task whose acknowledgements are held back, and waits until the frame holds 20 chunks. */
    XCFileReceiveInterface startHeld(List<Object[]> held, String did, long fileId) throws Exception {
        connect(did);
        // Constructing the task installs its listener on the helper. That listener is saved, then
        // replaced by one that only stores each acknowledgement.
        FileUploadTask task = new FileUploadTask(List.of(entry("f" + fileId, 300_000, fileId)), callback, did);
        XCFileReceiveInterface taskListener = helper.getFileReceiveListener();
        helper.setFileReceiveListener((d, fid, size) -> held.add(new Object[] {d, fid, size}));
        task.start();
        host.waitFor(() -> held.size() >= 20, 5_000);
        host.idle(300);
        // With no acknowledgements, writing stops at 20 chunks of 6144 bytes, which is 122880
        // bytes.
        assertEquals(20 * 6144, sizeOnFrame(did, fileId));
        return taskListener;
    }

    @Test
    public void writingPausesPast20UnacknowledgedChunksAndResumesOnAcknowledgement() throws Exception {
        List<Object[]> held = new CopyOnWriteArrayList<>();
        XCFileReceiveInterface taskListener = startHeld(held, "FRAME-UP-C", 35);
        // The task's listener is restored before the replay, so acknowledgements for later chunks
        // reach the task too.
        helper.setFileReceiveListener(taskListener);
        for (Object[] ack : held) taskListener.fileReceiveRateCallback((String) ack[0], (Long) ack[1], (Long) ack[2]);
        assertTrue(host.waitFor(() -> told.contains("complete"), 10_000));
        assertEquals(List.of("complete"), told);
        assertEquals(300_000, sizeOnFrame("FRAME-UP-C", 35));
    }

    @Test
    public void uploadFailsWhenNoAcknowledgementComesFor20Seconds() throws Exception {
        startHeld(new CopyOnWriteArrayList<>(), "FRAME-UP-D", 36);
        // The wait is longer than the 20-second timeout. The task reports "upload overTime" for
        // the file and still calls complete.
        assertTrue(host.waitFor(() -> told.contains("complete"), 30_000));
        assertEquals(List.of("error 36 upload overTime", "complete"), told);
    }
}
