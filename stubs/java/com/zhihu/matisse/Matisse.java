// Stand-in for the Matisse picker core (not served): gallery picking goes to Android's own picker
// (ACTION_GET_CONTENT), its capture entry to CaptureActivity (the project's sheet and camera).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Limit of the picker opened last: Android's picker takes no limit, so its answer is cut here. */
    private static int maxSelected = Integer.MAX_VALUE;
    private static Context context;

    private final Activity activity;
    private final Fragment fragment;
    private Set<MimeType> types = MimeType.ofImage();
    private boolean capture;
    private int maxSelectable = 1;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        context = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    /** The picked URIs (a captured item is a file URI), at most maxSelectable of them. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return new ArrayList<>(uris.subList(0, Math.min(maxSelected, uris.size())));
    }

    /** The file path of each picked URI, in the same order; "" where none is known. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
            if (path == null) {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            paths.add(path == null ? "" : path);
        }
        return paths;
    }

    public Matisse choose(Set<MimeType> types) {
        this.types = types;
        return this;
    }

    public Matisse choose(Set<MimeType> types, boolean mediaTypeExclusive) {
        return choose(types);
    }

    public Matisse capture(boolean enable) {
        capture = enable;
        return this;
    }

    public Matisse maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) { return this; }
    public Matisse countable(boolean countable) { return this; }
    public Matisse showSingleMediaType(boolean single) { return this; }
    public Matisse originalEnable(boolean enable) { return this; }
    public Matisse spanCount(int spanCount) { return this; }
    public Matisse theme(int theme) { return this; }
    public Matisse restrictOrientation(int orientation) { return this; }
    public Matisse imageEngine(GlideEngine engine) { return this; }
    public Matisse thumbnailScale(float scale) { return this; }

    /**
     * Opens Android's picker for the chosen types; with capture on, the capture entry is offered
     * beside it. captureVideo (set where MP4 is among the types) lets the capture record a video too.
     */
    public void forResult(int requestCode, boolean captureVideo) {
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.mimeTypeName;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        if (capture) {
            Intent entry = new Intent(activity, CaptureActivity.class).putExtra(CaptureActivity.EXTRA_VIDEO, captureVideo);
            intent = Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{entry});
        }
        maxSelected = maxSelectable;
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
