/*
 * Receives FileUploadTask progress per device and file, errors with a file id, and completion.
 */
package com.xc.flutter.photo.flutter_photo_frame.connect;

public interface UploadCallback {
    void onRate(String did, long fid, long rate);

    void onError(long fid, Exception e);

    void onComplete();
}
