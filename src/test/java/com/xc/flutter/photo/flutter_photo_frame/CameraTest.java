/*
 * Drives camera capture from the media picker through Host and checks the capture widgets on their
 * own. capture opens chooseMedia, picks the capture entry and presses the capture button for a
 * given time. It then waits for the preview activity and the file in CustomCamera, confirms, and
 * returns the realPath of the first item of the pageResult event. The other tests build
 * CaptureButton3 and CaptureLayout directly. The button's listener appends to calls, so that list
 * records the order of the callbacks.
 */
package com.xc.flutter.photo.flutter_photo_frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.zhihu.matisse.video.PicturePreviewActivity;
import com.zhihu.matisse.video.VideoPreviewActivity;
import com.zhihu.matisse.video.captureLayout.CaptureButton3;
import com.zhihu.matisse.video.captureLayout.CaptureLayout;
import com.zhihu.matisse.video.captureLayout.CaptureListener2;
import com.zhihu.matisse.video.captureLayout.VoidCallback;
import io.flutter.Host;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photo and video from the picker's capture entry, and the capture controls' rules. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Host host;
    private final List<String> calls = new ArrayList<>();

    @After
    public void release() {
        // The host exists only in tests that went through capture; the widget tests never create
        // one.
        if (host != null) host.close();
    }

    private File capture(String item, long pressMs, Class<?> preview) {
        host = new Host();
        // mediaType 1 is the images-and-video picker, as MediaPickTest shows from its MIME types.
        host.send("xc.open.native.page.channel", "chooseMedia", Map.of("mediaType", 1, "maxCount", 3, "requestCode", 100));
        // The first chooser option is taken, then the photo or video item named by the caller is
        // clicked.
        host.choose(0);
        host.click(item);
        host.idle(1000);
        // How long the button is held decides the outcome: 100 ms in the photo test, 4000 ms in
        // the video test.
        host.press("CaptureButton3", pressMs);
        assertTrue(host.waitFor(() -> preview.isInstance(host.top()), 5_000));
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CustomCamera");
        // The result of this wait is not checked; it only gives the capture file time to get
        // content before confirming.
        host.waitFor(() -> dir.list() != null && dir.listFiles()[0].length() > 0, 5_000);
        host.click("confirm_ok");
        Map<?, ?> event = (Map<?, ?>) host.awaitEvent(e -> ((Map<?, ?>) e).get("pageResult") != null, 5_000);
        // The page result carries the picked items as a JSON string under "result".
        List<?> result = new Gson().fromJson((String) ((Map<?, ?>) event.get("pageResult")).get("result"), List.class);
        return new File((String) ((Map<?, ?>) result.get(0)).get("realPath"));
    }

    @Test
    public void aTapTakesAPhotoThatComesBackAsAJpeg() throws Exception {
        File photo = capture("item_photo_v", 100, PicturePreviewActivity.class);
        assertNotNull(ImageIO.read(photo));
    }

    @Test
    public void aHoldRecordsAVideoThatComesBack() {
        File video = capture("item_video_v", 4_000, VideoPreviewActivity.class);
        assertTrue(video.getName().endsWith("video.mp4") && video.length() > 0);
    }

    private CaptureButton3 button(int features) {
        CaptureButton3 button = new CaptureButton3(RuntimeEnvironment.getApplication(), 200);
        // Attached, as on screen, so its delayed long press runs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(button);
        // With a 2000 ms minimum, recordEnd reports true for a recording of at least that length.
        button.setMinDuration(2_000);
        button.setButtonFeatures(features);
        button.setCaptureListener(new CaptureListener2() {
            // Each callback is called at once so the button can carry on to its next step.
            public void takePictures(VoidCallback callback) { calls.add("picture"); callback.call(); }
            public void recordShort(long time) { calls.add("short"); }
            public void recordPrepare(VoidCallback callback) { calls.add("prepare"); callback.call(); }
            public void recordEnd(long time) { calls.add("end " + (time >= 2_000)); }
            public void recordPermissionError() { calls.add("permission"); }
        });
        return button;
    }

    private void hold(View button, long ms) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point, with the main looper run for ms in between. A delayed
        // long press therefore runs only when ms is long enough.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void captureButtonTellsTapsHoldsAndShortHoldsApart() {
        // The list traces as follows. A 3000 ms hold before RECORD_AUDIO is granted gives
        // "permission". With it granted, a 100 ms tap gives "picture", 3000 ms gives "prepare"
        // then "end true", and 1000 ms gives "prepare" then "short". A button set with 257 held
        // for 3000 ms gives only "picture".
        CaptureButton3 both = button(259);
        hold(both, 3_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (long ms : new long[] {100, 3_000, 1_000}) {
            // The state is reset before each hold so the previous gesture does not carry over.
            both.resetState();
            hold(both, ms);
        }
        hold(button(257), 3_000);
        assertEquals(List.of("permission", "picture", "prepare", "end true", "prepare", "short", "picture"), calls);
    }

    @Test
    public void captureLayoutSwitchesTipAndIcons() {
        CaptureLayout layout = new CaptureLayout(RuntimeEnvironment.getApplication());
        layout.setButtonState(false);
        // Child 4 is the tip text, and its wording depends on the button state.
        assertEquals("Tap to take a photo", ((TextView) layout.getChildAt(4)).getText().toString());
        // The left icon is given and the right is 0: the return button is hidden, the left icon
        // shown and the right hidden. The next call reverses that.
        layout.setIconSrc(R.mipmap.ic_launcher, 0);
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), visibility(layout));
        layout.setIconSrc(0, R.mipmap.ic_launcher);
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE), visibility(layout));
        layout.setButtonState(true);
        assertEquals("Tap to take a photo, hold to record a video", ((TextView) layout.getChildAt(4)).getText().toString());
    }

    /** Return button, custom left icon, custom right icon. */
    private static List<Integer> visibility(CaptureLayout layout) {
        return List.of(layout.getChildAt(1).getVisibility(), layout.getChildAt(2).getVisibility(), layout.getChildAt(3).getVisibility());
    }
}
