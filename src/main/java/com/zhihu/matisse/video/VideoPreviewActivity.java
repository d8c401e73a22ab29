package com.zhihu.matisse.video;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.VideoResult;

public class VideoPreviewActivity extends AppCompatActivity {
    public static void setVideoResult(VideoResult result) {
        throw new UnsupportedOperationException();
    }
}
