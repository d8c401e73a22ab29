/*
 * No-argument callback that implementers of CaptureListener2 call to let CaptureButton3 go on.
 */
package com.zhihu.matisse.video.captureLayout;

public interface VoidCallback {
    void call();
}
