// Stand-in for the Matisse picker core (not served): the picker's capture entry. It offers photo or
// video on the project's MJBottomSheetDialog, captures in VideoActivity and answers the file's URI.
package com.zhihu.matisse.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zhihu.matisse.customize.MJBottomSheetDialog;
import com.zhihu.matisse.video.VideoActivity;

import java.io.File;

public class CaptureActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO = "captureVideo";
    private boolean capturing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // An images-only picker captures photos only, so it goes to the camera without the sheet.
        if (!getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            startCamera(false);
            return;
        }
        MJBottomSheetDialog sheet = new MJBottomSheetDialog(this);
        sheet.configPhotoDialog();
        sheet.setOnItemSelectListener(type -> startCamera(type == MJBottomSheetDialog.SELECTION_VIDEO));
        sheet.setOnDismissListener(dialog -> {
            if (!capturing) {
                finish();
            }
        });
        sheet.show();
    }

    private void startCamera(boolean video) {
        capturing = true;
        startActivityForResult(new Intent(this, VideoActivity.class).putExtra("showVideo", video), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = data == null ? null : data.getStringExtra("custom_media_path");
        if (resultCode == RESULT_OK && path != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        }
        finish();
    }
}
