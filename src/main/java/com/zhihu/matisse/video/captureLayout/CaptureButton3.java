package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.view.View;

public class CaptureButton3 extends View {
    public CaptureButton3(Context context, int size) {
        super(context);
    }

    public void setCaptureListener(CaptureListener2 listener) {
        throw new UnsupportedOperationException();
    }

    public void resetState() {
        throw new UnsupportedOperationException();
    }

    public void setDuration(int duration) {
        throw new UnsupportedOperationException();
    }

    public void setMinDuration(int duration) {
        throw new UnsupportedOperationException();
    }

    public void updateProgress(long progress) {
        throw new UnsupportedOperationException();
    }

    public void setButtonFeatures(int features) {
        throw new UnsupportedOperationException();
    }
}
