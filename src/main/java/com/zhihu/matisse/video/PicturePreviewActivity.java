/*
 * Shows a captured picture that the caller handed over through the static setter before launching,
 * writes it as a JPEG into the app's external files directory, and on confirm returns the written
 * path under "media_path". The data path is setPictureResult, then onCreate, then the toBitmap
 * callback, which both displays the bitmap and passes it to saveImageToFile, which records
 * imagePath for the confirm handler to return. Cancel returns RESULT_CANCELED with no data. The
 * static picture is cleared when the activity is destroyed for good, but kept across configuration
 * changes.
 */
package com.zhihu.matisse.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.zhihu.matisse.R;
import com.zhihu.matisse.video.captureLayout.ConfirmLayout;
import com.zhihu.matisse.video.captureLayout.TypeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicturePreviewActivity extends AppCompatActivity {

    /**
     * Static because the result is not put in the Intent; it must be set before this activity
     * starts and is read in onCreate.
     */
    private static PictureResult picture;

    public static void setPictureResult(PictureResult picture) {
        PicturePreviewActivity.picture = picture;
    }

    private ConfirmLayout confirmLayout;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        // With no picture set, the activity closes before any view is wired.
        if (picture == null) {
            finish();
            return;
        }
        confirmLayout = findViewById(R.id.confirm_layout);
        confirmLayout.setTypeListener(new TypeListener() {
            @Override
            public void cancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void confirm() {
                Intent intent = new Intent();
                // Carries whatever path saveImageToFile last recorded; the camera screen reads
                // this key.
                intent.putExtra("media_path", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        final ImageView imageView = findViewById(R.id.image);
        try {
            // The bitmap arrives through the callback; each delivery is shown and also written to
            // a new timestamped file.
            picture.toBitmap(new BitmapCallback() {
                @Override
                public void onBitmapReady(@Nullable Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    saveImageToFile(bitmap, getSaveFile("image.jpg"));
                }
            });
        } catch (UnsupportedOperationException e) {
            // A format toBitmap cannot decode gets a green placeholder and a toast naming that
            // format instead of a bitmap.
            imageView.setImageDrawable(new ColorDrawable(Color.GREEN));
            Toast.makeText(PicturePreviewActivity.this, "Can't preview this format: " + picture.getFormat(), Toast.LENGTH_LONG).show();
        }

        if (picture.isSnapshot()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Here we only decode the bounds to get some info, not the full Bitmap.
            BitmapFactory.decodeByteArray(
                    picture.getData(),
                    0,
                    picture.getData().length,
                    options
            );
            // A rotation of 90 or 270 swaps width and height, so they are logged in swapped order;
            // for example, a 1920x1080 size with rotation 90 logs "1080x1920".
            if (picture.getRotation() % 180 != 0) {
                Log.e("PicturePreview", "The picture full size is " + picture.getSize().getHeight() + "x" + picture.getSize().getWidth());
            } else {
                Log.e("PicturePreview", "The picture full size is " + picture.getSize().getWidth() + "x" + picture.getSize().getHeight());
            }
        }
    }

    /**
     * The path is recorded only once the file is written, so a failed write leaves it null. Any
     * exception, including one from a null bitmap, is only printed.
     */
    private void saveImageToFile(Bitmap bitmap, File saveFile) {
        // A null file means storage was not mounted or the folder could not be made; nothing is
        // written and imagePath keeps its old value.
        if (saveFile == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            // JPEG at quality 100, the top of the 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            imagePath = saveFile.getPath();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a file in a "CustomCamera" folder under the app's external files directory, creating
     * the folder if needed. The name is the current time in milliseconds, an underscore, then
     * fileName. Returns null when storage is not mounted or the folder cannot be created.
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
    protected void onResume() {
        super.onResume();
        // Restarts the button animation each time the screen comes back to the foreground.
        confirmLayout.startTypeBtnAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept across rotation so the recreated activity can still read the picture in onCreate.
        if (!isChangingConfigurations()) {
            setPictureResult(null);
        }
    }
}
