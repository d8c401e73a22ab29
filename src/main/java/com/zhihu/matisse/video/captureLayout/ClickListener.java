/*
 * Callback with no arguments and no result, for a click.
 */
package com.zhihu.matisse.video.captureLayout;

public interface ClickListener {
    void onClick();
}
