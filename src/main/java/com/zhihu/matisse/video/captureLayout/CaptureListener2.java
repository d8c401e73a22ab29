/*
 * Receives CaptureButton3's stages; each VoidCallback passed in lets the button go on.
 */
package com.zhihu.matisse.video.captureLayout;

public interface CaptureListener2 {
    void takePictures(VoidCallback callback);
    void recordShort(long time);
    void recordPrepare(VoidCallback callback);
    void recordEnd(long time);
    void recordPermissionError();
}
