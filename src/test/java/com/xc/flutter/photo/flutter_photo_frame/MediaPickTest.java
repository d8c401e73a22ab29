/*
 * Covers chooseMedia on the page channel and saveWithUriPath on libxc_avsdk_channel, and calls
 * ResultCompleteCallback and WriteFileTask directly. choose sends chooseMedia and reads the MIME
 * types from the chooser intent it starts. host.pick then answers that chooser. pageResult waits
 * for the pageResult event with the matching request code and parses its JSON list. Source files
 * are written to the cache dir, and the save tests expect copies in XCSmart/_Thumb under the
 * external files dir.
 */
package com.xc.flutter.photo.flutter_photo_frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.google.gson.Gson;
import com.xc.flutter.photo.flutter_photo_frame.connect.ResultCompleteCallback;
import com.xc.flutter.photo.flutter_photo_frame.connect.WriteFileTask;
import io.flutter.Host;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** chooseMedia through the picker and saveWithUriPath, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {
    private final Host host = new Host();
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @After
    public void release() {
        host.close();
    }

    private String[] choose(int mediaType, int maxCount, int requestCode) {
        host.send("xc.open.native.page.channel", "chooseMedia", Map.of("mediaType", mediaType, "maxCount", maxCount, "requestCode", requestCode));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The chooser wraps the picker intent in EXTRA_INTENT, and the MIME types are on that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
    }

    private List<Map<String, Object>> pageResult(int requestCode) {
        Map<?, ?> event = (Map<?, ?>) host.awaitEvent(e -> e instanceof Map && ((Map<?, ?>) e).get("pageResult") instanceof Map
                && ((Map<?, ?>) ((Map<?, ?>) e).get("pageResult")).get("requestCode").equals(requestCode), 2_000);
        // Null when no matching event came within two seconds, which is what the cancel test
        // expects.
        return event == null ? null : new Gson().fromJson((String) ((Map<?, ?>) event.get("pageResult")).get("result"), List.class);
    }

    private File file(String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toFile();
    }

    @Test
    public void chooseMediaSendsThePickedItemsAsPageResult() {
        // mediaType 1 offers five image types and mp4 video.
        assertEquals("[image/jpeg, image/png, image/gif, image/bmp, image/webp, video/mp4]", Arrays.toString(choose(1, 3, 100)));
        host.pick(List.of("file:///m/a.jpg", "file:///m/b.mp4"));
        List<Map<String, Object>> result = pageResult(100);
        // path keeps the picked URI and realPath is its file path.
        assertEquals("file:///m/b.mp4", result.get(1).get("path"));
        assertEquals("/m/b.mp4", result.get(1).get("realPath"));
    }

    @Test
    public void imagesOnlyAndCancelSendsNothing() {
        // mediaType 2 offers the images only.
        assertEquals("[image/jpeg, image/png, image/gif, image/bmp, image/webp]", Arrays.toString(choose(2, 1, 101)));
        choose(1, 3, 103);
        // An empty pick acts as a cancel: no result is sent for request 103.
        host.pick(List.of());
        assertNull(pageResult(103));
    }

    @Test
    public void eachUriIsPairedWithItsOwnPath() {
        choose(1, 3, 100);
        host.pick(List.of("content://media/external/images/media/7", "file:///m/b.jpg"));
        List<Map<String, Object>> result = pageResult(100);
        // A content URI has no file path, so its realPath is empty, and the next item still gets
        // its own path rather than a shifted one.
        assertEquals("", result.get(0).get("realPath"));
        assertEquals("/m/b.jpg", result.get(1).get("realPath"));
    }

    @Test
    public void saveWithUriPathCopiesIntoTheThumbFolder() throws Exception {
        File jpg = file("a.jpg", "jpeg bytes"), mp4 = file("b.mp4", "mp4 bytes");
        List<Map<String, String>> paths = new ArrayList<>();
        // Each entry pairs a file URI with the real path that names the copy.
        for (File f : List.of(jpg, mp4)) paths.add(Map.of("uriPath", Uri.fromFile(f).toString(), "realPath", f.getPath()));
        List<?> saved = (List<?>) host.call("libxc_avsdk_channel", "saveWithUriPath", Map.of("did", "D1", "pathList", paths)).value;
        File thumb = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "XCSmart/_Thumb");
        // The copy is named after the real path's file name, and mp4 is flagged as video with 1.
        assertEquals(Map.of("path", new File(thumb, "b.mp4").getPath(), "isVideo", 1), saved.get(1));
        assertEquals(0, ((Map<?, ?>) saved.get(0)).get("isVideo"));
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), Files.readAllBytes(new File(thumb, "a.jpg").toPath()));
        // An empty path list fails with this message.
        assertEquals("data is empty", host.call("libxc_avsdk_channel", "saveWithUriPath", Map.of("did", "D1", "pathList", List.of())).message);
    }

    @Test
    public void isVideoFollowsTheLastExtension() {
        Object[] reply = new Object[1];
        new ResultCompleteCallback(new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { }
            public void notImplemented() { }
        }).onComplete(List.of("/d/clip.final.mp4", "/d/mp4.jpg", "/d/mp4", "/d/clip."));
        // The reply arrives asynchronously, so the test waits for it.
        host.waitFor(() -> reply[0] != null, 2_000);
        List<Object> flags = new ArrayList<>();
        for (Object item : (List<?>) reply[0]) flags.add(((Map<?, ?>) item).get("isVideo"));
        assertEquals(List.of(1, 0, 0, 0), flags);
    }

    @Test
    public void targetIsNamedAfterTheRealPathAndReplacesAnOldCopy() throws Exception {
        File source = file("source.bin", "new");
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "XCSmart/_Thumb/named.jpg");
        target.getParentFile().mkdirs();
        // An old copy sits at the target before the task runs.
        Files.write(target.toPath(), "old".getBytes());
        List<List<String>> done = new ArrayList<>();
        WriteFileTask task = new WriteFileTask(RuntimeEnvironment.getApplication());
        task.setCompleteCallback(fileList -> done.add(new ArrayList<>(fileList)));
        String uri = Uri.fromFile(source).toString();
        // The second entry's real path has no separator, and the completed list holds only the
        // first target.
        task.startReadWithUriPathList(List.of(Map.of("uriPath", uri, "realPath", "/x/named.jpg"), Map.of("uriPath", uri, "realPath", "noSeparator")));
        host.waitFor(() -> !done.isEmpty(), 2_000);
        assertEquals(List.of(target.getPath()), done.get(0));
        // The old copy has been replaced by the new bytes.
        assertEquals("new", new String(Files.readAllBytes(target.toPath())));
    }
}
