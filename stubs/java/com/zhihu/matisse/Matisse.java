// Stand-in for the Matisse picker core (not served).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;
import java.util.Set;

public final class Matisse {
    private Matisse() {
    }

    public static Matisse from(Activity activity) {
        return new Matisse();
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse();
    }

    public static List<Uri> obtainResult(Intent data) {
        throw new UnsupportedOperationException();
    }

    public static List<String> obtainPathResult(Intent data) {
        throw new UnsupportedOperationException();
    }

    public Matisse choose(Set<MimeType> types) { return this; }
    public Matisse choose(Set<MimeType> types, boolean mediaTypeExclusive) { return this; }
    public Matisse capture(boolean enable) { return this; }
    public Matisse countable(boolean countable) { return this; }
    public Matisse showSingleMediaType(boolean single) { return this; }
    public Matisse originalEnable(boolean enable) { return this; }
    public Matisse spanCount(int spanCount) { return this; }
    public Matisse maxSelectable(int max) { return this; }
    public Matisse theme(int theme) { return this; }
    public Matisse captureStrategy(CaptureStrategy strategy) { return this; }
    public Matisse restrictOrientation(int orientation) { return this; }
    public Matisse imageEngine(GlideEngine engine) { return this; }
    public Matisse thumbnailScale(float scale) { return this; }
    public void forResult(int requestCode, boolean flag) { throw new UnsupportedOperationException(); }
}
