/*
 * Receives ConfirmLayout's cancel and confirm clicks.
 */
package com.zhihu.matisse.video.captureLayout;

public interface TypeListener {
    void cancel();
    void confirm();
}
