package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConfirmLayout extends FrameLayout {
    public ConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeListener(TypeListener listener) {
        throw new UnsupportedOperationException();
    }

    public void startTypeBtnAnimator() {
        throw new UnsupportedOperationException();
    }
}
