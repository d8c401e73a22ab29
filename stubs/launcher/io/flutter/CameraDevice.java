// Stand-in for the phone's camera (a device, not rebuilt), over Robolectric's camera shadows: a back
// and a front camera whose preview shows a gray gradient, the JPEG encoder of its frames and the
// recorder, which Robolectric lacks. Registered in robolectric.properties.
package io.flutter;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

public final class CameraDevice {
    private CameraDevice() {
    }

    /** Two cameras (0 back, 1 front) with a low-quality video profile; a preview frame for a one-shot callback. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject private Camera camera;

        @Implementation
        protected static int getNumberOfCameras() {
            // A phone reports its hardware count; here two cameras and their profiles are added on
            // the first call that finds none. Each profile is 640x480 at 30 fps, with 1 Mbit/s
            // video and 96 kbit/s mono audio at 44.1 kHz.
            if (ShadowCamera.getNumberOfCameras() == 0) {
                for (int id = 0; id < 2; id++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    info.facing = id;
                    info.orientation = 90;
                    addCameraInfo(id, info);
                    ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW,
                            ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_LOW, 2, 2, 1_000_000, 30, 640, 480, 3, 96_000, 1, 44_100));
                }
            }
            return ShadowCamera.getNumberOfCameras();
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            if (callback == null) return;
            Camera.Size size = getParameters().getPreviewSize();
            // A real camera hands over its next preview frame; this posts a made-up frame at once
            // instead. The Y plane rises left to right (x 320 of 640 gives 127), and every chroma
            // byte is a neutral 128.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) (i < size.width * size.height ? i % size.width * 255 / size.width : 128);
            }
            new Handler(Looper.myLooper()).post(() -> callback.onPreviewFrame(frame, camera));
        }
    }

    /** Writes the frame's brightness as a real gray JPEG. */
    @Implements(YuvImage.class)
    public static class Encoder {
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // Unlike YuvImage's colour encoding, this reads only the Y plane with the image width
            // as row stride and ignores quality, so the JPEG is gray.
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            byte[] yuv = image.getYuvData();
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    out.getRaster().setSample(x, y, 0, yuv[(rect.top + y) * image.getWidth() + rect.left + x] & 0xFF);
                }
            }
            try {
                return ImageIO.write(out, "jpg", stream);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Robolectric encodes no video: on stop the file gets a valid MP4 of the recorded length with
     * no tracks (ftyp and moov with its movie header).
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
                // The file holds ftyp (24 bytes) and moov (8 plus mvhd's 108). mvhd has timescale
                // 1000, so the duration is in Robolectric's uptime milliseconds: 2500 for 2.5 s.
                out.writeInt(24);
                out.writeBytes("ftypisom");
                out.writeInt(0x200);
                out.writeBytes("isommp41");
                out.writeInt(116);
                out.writeBytes("moov");
                out.writeInt(108);
                out.writeBytes("mvhd");
                out.write(new byte[12]);
                out.writeInt(1000);
                out.writeInt((int) (SystemClock.uptimeMillis() - started));
                out.writeInt(0x10000);
                out.writeShort(0x100);
                out.write(new byte[10]);
                for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(m);
                out.write(new byte[24]);
                out.writeInt(1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
