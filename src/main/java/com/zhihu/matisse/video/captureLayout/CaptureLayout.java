/*
 * Builds the bottom control bar of a camera screen in code: a capture button that fills the bar, a
 * return button or custom icon on the left, an optional custom icon on the right, and a tip line
 * at the top. The constructor sizes everything from the screen width. initView then creates and
 * adds the children, and onMeasure forces the computed size. Capture events, left-slot clicks and
 * right-icon clicks are each forwarded to a listener that callers set later. Those listener fields
 * are read when the event fires, so setting them after construction works.
 */
package com.zhihu.matisse.video.captureLayout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhihu.matisse.R;

public class CaptureLayout extends FrameLayout {

    private CaptureButton3 btn_capture;
    private ReturnButton btn_return;
    private View.OnClickListener rightclickListener;
    private TextView txt_tip;
    private int layout_width;
    private ImageView iv_custom_left;
    private ImageView iv_custom_right;
    private int iconLeft = 0;
    private int iconRight = 0;
    private int button_size;
    private int layout_height;
    private boolean isFirst = true;
    /**
     * Receives the capture events forwarded from btn_capture; while it is null those events are
     * dropped.
     */
    private CaptureListener2 captureListener;


    public void setCaptureListener(CaptureListener2 captureListener) {
        this.captureListener = captureListener;
    }


    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The size fields must be set before initView, because every child's size and margin comes
     * from layout_width and button_size. Portrait uses the full screen width and any other
     * orientation uses half. Example: a 1080 px portrait screen gives layout_width 1080,
     * button_size 240 and layout_height 240 + 48*2 + 100 = 436. A 1920 px landscape screen gives
     * 960, 213 and 213 + 42*2 + 100 = 397.
     */
    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            layout_width = outMetrics.widthPixels;
        } else {
            layout_width = outMetrics.widthPixels / 2;
        }
        button_size = (int) (layout_width / 4.5f);
        layout_height = button_size + (button_size / 5) * 2 + 100;

        initView();
        initEvent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children, but the result is then replaced, so the bar
        // is always layout_width by layout_height whatever size the parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(layout_width, layout_height);
    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        // Only hides the right icon; setIconSrc with a non-zero right resource shows it again.
        iv_custom_right.setVisibility(GONE);
    }

    private void initView() {
        // ViewGroups skip their own drawing by default; this turns drawing back on for the bar.
        setWillNotDraw(false);
        //capture
        btn_capture = new CaptureButton3(getContext(), button_size);
        LayoutParams btn_capture_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btn_capture_param.gravity = Gravity.CENTER;
        btn_capture.setLayoutParams(btn_capture_param);
        // Each callback checks captureListener when the event fires, not when this adapter is
        // created, so a listener set after construction still receives the events.
        btn_capture.setCaptureListener(new CaptureListener2() {
            @Override
            public void takePictures(VoidCallback callback) {
                if (captureListener != null) {
                    captureListener.takePictures(callback);
                }
            }

            @Override
            public void recordShort(final long time) {
                if (captureListener != null) {
                    captureListener.recordShort(time);
                }
            }

            @Override
            public void recordPrepare(VoidCallback callback) {
                if (captureListener != null) {
                    captureListener.recordPrepare(callback);
                }
            }

            @Override
            public void recordEnd(long time) {
                if (captureListener != null) {
                    captureListener.recordEnd(time);
                }

            }

            @Override
            public void recordPermissionError() {
                if (captureListener != null) {
                    captureListener.recordPermissionError();
                }
            }
        });
        //return
        btn_return = new ReturnButton(getContext(), (int) (button_size / 2.5f));
        // The return button is sized button_size / 2.5 (96 px for a 240 px button). It sits a
        // sixth of the bar width in from the left edge, which is 180 px on a 1080 px bar.
        LayoutParams btn_cancel_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btn_cancel_param.gravity = Gravity.CENTER_VERTICAL;
        btn_cancel_param.setMargins(layout_width / 6, 0, 0, 0);
        btn_return.setLayoutParams(btn_cancel_param);
        btn_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });

        // The custom left icon takes the same slot, size and margin as the return button.
        // setIconSrc shows only one of the two, and both send clicks to leftClickListener.
        iv_custom_left = new ImageView(getContext());
        iv_custom_left.setVisibility(GONE);
        LayoutParams btn_custom_left_param = new LayoutParams((int) (button_size / 2.5f), (int) (button_size / 2.5f));
        btn_custom_left_param.gravity = Gravity.CENTER_VERTICAL;
        btn_custom_left_param.setMargins(layout_width / 6, 0, 0, 0);
        iv_custom_left.setLayoutParams(btn_custom_left_param);
        iv_custom_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });

        iv_custom_right = new ImageView(getContext());
        iv_custom_right.setVisibility(GONE);
        LayoutParams btn_custom_right_param = new LayoutParams((int) (button_size / 2.5f), (int) (button_size / 2.5f));
        btn_custom_right_param.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        btn_custom_right_param.setMargins(0, 0, layout_width / 6, 0);
        iv_custom_right.setLayoutParams(btn_custom_right_param);
        iv_custom_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips before the listener runs, so rightclickListener sees the new
                // state through v.isSelected().
                v.setSelected(!v.isSelected());
                if (rightclickListener != null) {
                    rightclickListener.onClick(v);
                }
            }
        });

        //notify tip
        txt_tip = new TextView(getContext());
        // No vertical gravity is set, so the FrameLayout places the tip at the top edge, centred
        // across the full width.
        LayoutParams txt_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        txt_param.gravity = Gravity.CENTER_HORIZONTAL;
        txt_param.setMargins(0, 0, 0, 0);
        txt_tip.setText(R.string.custom_camera_tip);
        txt_tip.setTextSize(12);
        txt_tip.setTextColor(0xFFFFFFFF);
        txt_tip.setGravity(Gravity.CENTER);
        txt_tip.setLayoutParams(txt_param);
        // The add order is the drawing order: the full-size capture button goes in first, so the
        // side buttons and the tip are drawn over it.
        addView(btn_capture);
        addView(btn_return);
        addView(iv_custom_left);
        addView(iv_custom_right);
        addView(txt_tip);
    }

    /**
     * This method only ever makes views visible, so views hidden elsewhere stay hidden. The left
     * slot picks between the custom icon and the return button from the stored iconLeft, where 0
     * means no icon.
     */
    public void resetCaptureLayout() {
        btn_capture.resetState();
        btn_capture.setVisibility(VISIBLE);
        txt_tip.setVisibility(VISIBLE);
        if (iconLeft != 0) {
            iv_custom_left.setVisibility(VISIBLE);
        } else {
            btn_return.setVisibility(VISIBLE);
        }
        if (iconRight != 0) {
            iv_custom_right.setVisibility(VISIBLE);
        }

    }

    public void hideTip() {
        txt_tip.setVisibility(GONE);
    }

    /**
     * A resource id of 0 means no custom icon. On the left the return button takes the icon's
     * place; on the right the slot is hidden. Both ids are kept so resetCaptureLayout can restore
     * the same choice.
     */
    public void setIconSrc(int left, int right) {
        this.iconLeft = left;
        this.iconRight = right;
        if (iconLeft != 0) {
            iv_custom_left.setImageResource(iconLeft);
            iv_custom_left.setVisibility(VISIBLE);
            btn_return.setVisibility(GONE);
        } else {
            iv_custom_left.setVisibility(GONE);
            btn_return.setVisibility(VISIBLE);
        }
        if (iconRight != 0) {
            iv_custom_right.setImageResource(iconRight);
            iv_custom_right.setVisibility(VISIBLE);
        } else {
            iv_custom_right.setVisibility(GONE);
        }
    }

    /**
     * Shared by the return button and the custom left icon, and read at click time.
     */
    private ClickListener leftClickListener;

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightclickListener = rightClickListener;
    }

    /**
     * The duration, the minimum duration and the progress are passed straight to the capture
     * button, with no checks here.
     */
    public void setDuration(int duration) {
        btn_capture.setDuration(duration);
    }


    public void setMinDuration(int duration) {
        btn_capture.setMinDuration(duration);
    }

    public void updateProgress(long progress) {
        btn_capture.updateProgress(progress);
    }

    /**
     * 录制视频
     *
     * @param recorder
     */
    public void setButtonState(boolean recorder) {
        // true gives the capture button both features and shows the default tip. false passes the
        // literal feature value and switches to the photo tip string.
        if (recorder)  {
            btn_capture.setButtonFeatures(CaptureButton3.BUTTON_STATE_BOTH);
            txt_tip.setText(R.string.custom_camera_tip);
        } else {
            btn_capture.setButtonFeatures(257);
            txt_tip.setText(R.string.custom_camera_photo_tip);
        }
    }
}
