package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.view.View;

public class ReturnButton extends View {
    public ReturnButton(Context context, int size) {
        super(context);
    }
}
