// Stand-in for the Huawei scan kit (not served): the camera view that scans codes. The camera is a
// device: the image file named by the system property scan.image stands in for its frames, and the
// code in it is decoded with ZXing in the formats given to the builder.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RemoteView extends FrameLayout {
    /** A frame is taken this often while the view is resumed and scanning. */
    static final long FRAME_MS = 200;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Runnable frame = this::frame;
    private OnResultCallback callback;
    private boolean resumed;
    private boolean scanning = true;
    private boolean light;

    RemoteView(Context context, List<BarcodeFormat> formats) {
        super(context);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        next();
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(frame);
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    /** Turns the torch on when it is off, and off when it is on. */
    public void switchLight() {
        light = !light;
    }

    public boolean isLightOn() {
        return light;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
        removeCallbacks(frame);
    }

    public void resumeContinuouslyScan() {
        scanning = true;
        next();
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    private void next() {
        removeCallbacks(frame);
        if (resumed && scanning) postDelayed(frame, FRAME_MS);
    }

    /** Decodes the current frame; a found code goes to the callback, then the next frame follows. */
    private void frame() {
        String path = System.getProperty("scan.image");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null && callback != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                callback.onResult(new HmsScan[] {new HmsScan(text)});
            } catch (NotFoundException e) {
                // No code in this frame.
            }
        }
        next();
    }

    public static class Builder {
        private Context context;
        private final List<BarcodeFormat> formats = new ArrayList<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** Each scan type names the format it decodes. */
        public Builder setFormat(int format, int... formats) {
            this.formats.clear();
            addFormat(format);
            for (int f : formats) addFormat(f);
            return this;
        }

        private void addFormat(int type) {
            if (type == HmsScan.QRCODE_SCAN_TYPE) formats.add(BarcodeFormat.QR_CODE);
            if (type == HmsScan.DATAMATRIX_SCAN_TYPE) formats.add(BarcodeFormat.DATA_MATRIX);
        }

        public RemoteView build() {
            return new RemoteView(context, formats);
        }
    }
}
