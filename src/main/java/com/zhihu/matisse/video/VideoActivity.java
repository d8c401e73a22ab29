/*
 * A camera screen that takes snapshot pictures or records videos of up to 15 seconds through
 * CameraView, driven by the capture layout's callbacks. Each result is stored with a preview
 * activity's static setter, and that preview is started for a result. When the preview returns
 * RESULT_OK, the media path is passed back under "custom_media_path" and this screen finishes.
 * Mode switches, facing changes and short-record stops run as delayed tasks on one shared handler.
 * A countdown timer feeds the remaining recording time to the layout's progress display, and
 * onDestroy cancels both the timer and the handler.
 */
package com.zhihu.matisse.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.zhihu.matisse.R;
import com.zhihu.matisse.video.captureLayout.CaptureLayout;
import com.zhihu.matisse.video.captureLayout.CaptureListener2;
import com.zhihu.matisse.video.captureLayout.VoidCallback;

import java.io.File;

public class VideoActivity extends AppCompatActivity {

    /**
     * Built when the activity is instantiated on the main thread, so posted tasks run there. Every
     * delayed task goes through it, which lets onDestroy drop all of them at once.
     */
    private Handler handler = new Handler();
    private RecordCountDownTimer timer;
    CaptureLayout captureLayout;
    private ImageView cameraReverseView;
    private CameraView cameraView;
    /**
     * Used for both the picture and video previews; onActivityResult does not tell them apart.
     */
    private final int PREVIEW_REQUEST = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_layout);

        CameraLogger.setLogLevel(0);
        cameraView = findViewById(R.id.camera_v);
        // Ties camera open and close to this activity's lifecycle, so no manual open or close
        // calls are made.
        cameraView.setLifecycleOwner(this);

        cameraView.setUseDeviceOrientation(true);
        cameraView.setVideoMaxDuration(15 * 1000);

        int maxProgressInMills = cameraView.getVideoMaxDuration();

        // The tick interval is 15000 / 360 = 41 ms by integer division, and each tick passes the
        // remaining milliseconds, counting down from 15000. The finish callback can refer to timer
        // because it runs only after this assignment.
        timer = new RecordCountDownTimer(maxProgressInMills, maxProgressInMills / 360, progress -> {
            captureLayout.updateProgress(progress);
        }, () -> {
            timer.cancel();
            captureLayout.updateProgress(0L);
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // Results that arrive after the activity has begun closing are dropped, so no
                // preview is launched.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                resetLayout();
                // The result is handed over statically before the preview starts, because the
                // preview reads it in onCreate.
                PicturePreviewActivity.setPictureResult(result);
                Intent intent = new Intent(VideoActivity.this, PicturePreviewActivity.class);
                startActivityForResult(intent, PREVIEW_REQUEST);
            }

            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                super.onVideoTaken(result);
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                resetLayout();
                VideoPreviewActivity.setVideoResult(result);
                Intent intent = new Intent(VideoActivity.this, VideoPreviewActivity.class);
                startActivityForResult(intent, PREVIEW_REQUEST);
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                Log.e("VideoActivity", "开始录像");
                // The progress starts when recording actually begins, not when it is requested, so
                // the display matches the file.
                timer.start();
            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
                Log.e("VideoActivity", "录像完毕");
                timer.cancel();
                captureLayout.updateProgress(0L);
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                // On any camera error the progress stops and returns to zero, and the controls are
                // restored for another try.
                timer.cancel();
                captureLayout.updateProgress(0L);
                resetLayout();
            }
        });

        captureLayout = findViewById(R.id.camera_capture_layout);
        // The layout's duration is the camera's own limit, so the progress display and the camera
        // stop at the same point.
        captureLayout.setDuration(cameraView.getVideoMaxDuration());
        captureLayout.setMinDuration(2 * 1000);
        captureLayout.setCaptureListener(getCaptureListener());
        captureLayout.setLeftClickListener(this::finish);

        boolean showVideo = getIntent().getBooleanExtra("showVideo", false);
        // The "showVideo" extra defaults to false when the caller omits it.
        captureLayout.setButtonState(showVideo);

        cameraReverseView = findViewById(R.id.camera_reverse_v);
        cameraReverseView.setOnClickListener(view -> {
            // The listener is removed while the camera switches facing, so capture callbacks that
            // fire in that window have nothing to act on. A fresh listener is set 1000 ms later.
            captureLayout.setCaptureListener(null);
            cameraView.toggleFacing();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureLayout.setCaptureListener(getCaptureListener());
                }
            }, 1000);
        });
    }

    final CaptureListener2 getCaptureListener() {
        return new CaptureListener2() {
            @Override
            public void takePictures(VoidCallback completeCallback) {
                // A shot already in progress only completes the callback; no second picture is
                // requested.
                if (cameraView.isTakingPicture()) {
                    completeCallback.call();
                    return;
                }
                if (cameraView.getMode() != Mode.PICTURE) {
                    cameraView.setMode(Mode.PICTURE);
                    // 给切换mode预留时间，要真正切换mode再拍照
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraView.takePictureSnapshot();
                            completeCallback.call();
                        }
                    }, 500);
                } else {
                    // The callback completes as soon as the snapshot is requested; the picture
                    // itself arrives later in onPictureTaken.
                    cameraView.takePictureSnapshot();
                    completeCallback.call();
                }
            }

            @Override
            public void recordShort(long time) {
                Log.e("VideoActivity", "recordShort---- " + time);
                // The stop runs after 1000 ms through stopVideoDelay, which also restores the
                // controls.
                stopVideoDelay();
            }

            @Override
            public void recordPrepare(VoidCallback completeCallback) {
                // A recording already in progress only completes the callback, so no second
                // recording is started.
                if (cameraView.isTakingVideo()) {
                    completeCallback.call();
                    return;
                }
                if (cameraView.getMode() != Mode.VIDEO) {
                    cameraView.setMode(Mode.VIDEO);
                    // 给切换mode预留时间，要真正切换mode再录像
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRecord();
                            completeCallback.call();
                        }
                    }, 500);
                } else {
                    startRecord();
                    completeCallback.call();
                }
            }

            @Override
            public void recordEnd(long time) {
                Log.e("VideoActivity", "recordEnd---- " + time);
                // Stopping ends the recording, and the finished file then arrives in onVideoTaken,
                // which opens the preview.
                cameraView.stopVideo();
                resetLayout();
            }

            @Override
            public void recordPermissionError() {
                stopVideoDelay();
            }

        };
    }

    private void startRecord() {
        // The front camera records a snapshot of the preview, while other facings use takeVideo.
        // Both write to a new timestamped file. With no file available, nothing is recorded and
        // the controls stay visible, although the caller still completes its callback.
        if (cameraView.getFacing() == Facing.FRONT) {
            File saveFile = getSaveFile("video.mp4");
            if (saveFile != null) {
                hideViewsWhenActionOn();
                cameraView.takeVideoSnapshot(saveFile);
            }
        } else {
            File saveFile = getSaveFile("video.mp4");
            if (saveFile != null) {
                hideViewsWhenActionOn();
                cameraView.takeVideo(saveFile);
            }
        }
    }

    /**
     * Hides the facing toggle and the tip while a recording runs; resetLayout shows the toggle
     * again.
     */
    private void hideViewsWhenActionOn() {
        cameraReverseView.setVisibility(View.GONE);
        captureLayout.hideTip();
    }

    private void stopVideoDelay() {
        // Waits 1000 ms before stopping the video and restoring the controls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraView.stopVideo();
                resetLayout();
            }
        }, 1000);
    }

    private void resetLayout() {
        cameraReverseView.setVisibility(View.VISIBLE);
        captureLayout.resetCaptureLayout();
    }

    /**
     * Same naming as the preview's: "CustomCamera" folder, then the milliseconds, an underscore
     * and fileName, or null when storage is unusable.
     */
    private File getSaveFile(String fileName) {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File parent = new File(getExternalFilesDir(null), "CustomCamera");
            if (!(parent.exists() || parent.mkdirs())) {
                return null;
            }
            return new File(parent.getPath() + File.separator + System.currentTimeMillis() + "_" + fileName);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resCode, Intent intent) {
        super.onActivityResult(requestCode, resCode, intent);
        // A cancelled preview, or one with no data, leaves this screen open for another capture.
        // On success the path is re-keyed from "media_path" to "custom_media_path".
        if (resCode == RESULT_OK && intent != null) {
            String path = intent.getStringExtra("media_path");
            Intent intentData = new Intent();
            intentData.putExtra("custom_media_path", path);
            setResult(RESULT_OK, intentData);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the left button and a confirmed result, slides the screen out
        // downward.
        overridePendingTransition(R.anim.rm_fix_stand, R.anim.rm_slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no later tick or delayed task touches views of a destroyed
        // activity.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Forwards each tick's remaining milliseconds and the finish event to the callbacks given at
     * construction.
     */
    private static class RecordCountDownTimer extends CountDownTimer {
        ValueCallback<Long> onTick;
        VoidCallback callback;

        RecordCountDownTimer(long millisInFuture, long countDownInterval, ValueCallback<Long> onTick, VoidCallback callback) {
            super(millisInFuture, countDownInterval);
            this.onTick = onTick;
            this.callback = callback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            onTick.onReceiveValue(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            callback.call();
        }
    }

}
