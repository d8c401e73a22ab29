/*
 * Shows a captured clip from the static slot in a looping VideoView and answers the caller through
 * ConfirmLayout. Confirm returns RESULT_OK with the file path under "media_path"; cancel returns
 * RESULT_CANCELED.
 */
package com.zhihu.matisse.video;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.VideoResult;
import com.zhihu.matisse.R;
import com.zhihu.matisse.video.captureLayout.ConfirmLayout;
import com.zhihu.matisse.video.captureLayout.TypeListener;

public class VideoPreviewActivity extends AppCompatActivity {

    /**
     * Static handoff slot, as in PicturePreviewActivity: the caller sets it before starting this
     * activity, and it is cleared in onDestroy.
     */
    private static VideoResult video;

    public static void setVideoResult(VideoResult result) {
        VideoPreviewActivity.video = result;
    }

    private ConfirmLayout confirmLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // An empty slot closes the page at once with no result set, which reaches the caller as
        // RESULT_CANCELED.
        if (video == null) {
            finish();
            return;
        }
        // The path is read once here, so confirm still has it after onDestroy clears the slot.
        final String videoPath = video.getFile().getPath();
        confirmLayout = findViewById(R.id.confirm_layout);
        confirmLayout.setTypeListener(new TypeListener() {
            @Override
            public void cancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void confirm() {
                setResult(RESULT_OK, new Intent().putExtra("media_path", videoPath));
                finish();
            }
        });
        // The clip plays over and over until the user decides.
        VideoView videoView = findViewById(R.id.video);
        videoView.setOnPreparedListener(player -> player.setLooping(true));
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (confirmLayout != null) {
            // Replays the buttons' slide-in each time the page returns to the foreground.
            confirmLayout.startTypeBtnAnimator();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slot survives a rotation, so the recreated activity can read the same clip again.
        if (!isChangingConfigurations()) {
            setVideoResult(null);
        }
    }
}
