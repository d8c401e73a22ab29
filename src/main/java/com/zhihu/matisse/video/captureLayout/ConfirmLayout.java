/*
 * Inflates two buttons from layout_confirm, forwards their clicks to one TypeListener, and can
 * replay an entry animation for them.
 */
package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zhihu.matisse.R;

/** The preview's bottom bar: cancel on the left, confirm on the right, each told to the TypeListener. */
public class ConfirmLayout extends FrameLayout {
    private final View cancelView;
    private final View confirmView;
    private TypeListener typeListener;

    public ConfirmLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_confirm, this);
        cancelView = findViewById(R.id.confirm_cancel);
        confirmView = findViewById(R.id.confirm_ok);
        // Clicks made before a listener is set do nothing.
        cancelView.setOnClickListener(v -> {
            if (typeListener != null) {
                typeListener.cancel();
            }
        });
        confirmView.setOnClickListener(v -> {
            if (typeListener != null) {
                typeListener.confirm();
            }
        });
    }

    public void setTypeListener(TypeListener listener) {
        typeListener = listener;
    }

    /** Both buttons slide out from the middle to their sides. */
    public void startTypeBtnAnimator() {
        // Each button starts a quarter of the screen width toward the middle, e.g. 270 px on a
        // 1080 px screen, and moves back to 0 over 300 ms.
        float shift = getResources().getDisplayMetrics().widthPixels / 4f;
        cancelView.setTranslationX(shift);
        confirmView.setTranslationX(-shift);
        cancelView.animate().translationX(0).setDuration(300).start();
        confirmView.animate().translationX(0).setDuration(300).start();
    }
}
