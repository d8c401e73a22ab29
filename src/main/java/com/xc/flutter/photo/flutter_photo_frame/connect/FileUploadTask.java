/*
 * Uploads, on its own thread, each file described by a JSON string in paramList: it registers the
 * file through fileAdd, then streams its bytes in 6 KB chunks through writeFileData at growing
 * offsets. An acknowledgement listener set in the constructor raises receiveSize for the current
 * file id. The write loop uses receiveSize for flow control, pausing while too much is
 * unacknowledged and, once everything is written, waiting until the full length is confirmed.
 * Results go through UploadCallback; the task must be begun with start() and can be halted from
 * any thread with stopTask().
 */
package com.xc.flutter.photo.flutter_photo_frame.connect;

import android.util.Log;

import com.google.gson.Gson;
import com.xc.august.ipc.Ipc;
import com.xc.august.ipc.IpcConfigHelper;
import com.xc.august.ipc.bean.FileAddReq;
import com.xc.august.ipc.bean.XCFileReceiveInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FileUploadTask extends Thread {
    private Gson gson;
    /**
     * These volatile fields are shared by the upload thread, the acknowledgement callback and
     * callers of stopTask.
     */
    private volatile boolean isRun;
    private volatile long receiveSize;
    private volatile long currentFileId;
    private String did;
    /**
     * True once every byte of the current file is written but not yet acknowledged; it switches
     * progress reports from sent bytes to acknowledged bytes.
     */
    private volatile boolean isCompleteOnce;

    private UploadCallback callback;
    /**
     * Time in ms when a stall began, or 0 while data is still being written; the 20 s timeout is
     * measured from it.
     */
    private long waitingTime;

    private List<String> paramList;

    public FileUploadTask(List<String> paramList, UploadCallback callback, String did) {
        super("FileUploadTask" + System.currentTimeMillis());
        this.callback = callback;
        this.paramList = paramList;
        gson = new Gson();
        IpcConfigHelper.Companion.getINSTANCE().setFileReceiveListener(new XCFileReceiveInterface() {
            @Override
            public void fileReceiveRateCallback(String did, long fileId, long receivedSize) {
                Log.e("FileUploadTask", "接收到数据回调--- " + receivedSize + "---已接受数据: " + receiveSize + "---fileid: " + fileId + "---currentFileId: " + currentFileId);
                // Acknowledgements for any other file id are ignored, and receiveSize only grows,
                // so a late smaller report cannot lower it.
                if (currentFileId == fileId) {
                    if (receivedSize >= receiveSize) {
                        receiveSize = receivedSize;
                    }

                    if (isCompleteOnce) {
                        callRate(did, fileId, receiveSize);
                    }
                }
            }
        });
        this.did = did;
    }

    private void callRate(String did, long fid, long rate) {
        if (callback != null) {
            callback.onRate(did, fid, rate);
        }
    }

    @Override
    public void run() {
        super.run();
        // The list is walked once: stopTask at the end clears isRun, and a null list ends the loop
        // after reporting error -1.
        while (isRun) {
            if (paramList == null) {
                stopTask();
                callError(-1, new Exception("req json error"));
                continue;
            }
            for (String p : paramList) {
                if (isRun) {
                    byte[] bytes = new byte[1024 * 6];
                    FileInputStream fileInputStream = null;
                    try {
                        JSONObject object = new JSONObject(p);
                        String filePath = object.getString("filePath");

                        FileAddReq fileAddReq = gson.fromJson(p, FileAddReq.class);
                        Log.e("FileUploadTask", "添加数据fileAdd开始 fid: " + fileAddReq.getFile_id());
                        Ipc.Companion.getINSTANCE().fileAdd(fileAddReq);
                        Log.e("FileUploadTask", "添加数据fileAdd完成 fid: " + fileAddReq.getFile_id());
                        // The id and a zeroed receiveSize are set only after fileAdd returns, so
                        // the listener matches acknowledgements for this file from here on.
                        currentFileId = fileAddReq.getFile_id();
                        receiveSize = 0;
                        long fileLength = new File(filePath).length();
                        fileInputStream = new FileInputStream(filePath);
                        Log.e("FileUploadTask", "开始上传 fid: " + fileAddReq.getFile_id() + " 总长度: " + fileLength + " 接收数据: " + receiveSize);

                        int len = 0;
                        boolean isWrite = true;
                        int writeSize = 0;
                        while (len != -1 && isRun) {
                            if (isWrite) {
                                // Each read clears the stall start, so the timeout counts only an
                                // unbroken wait.
                                waitingTime=0;
                                len = fileInputStream.read(bytes, 0, 1024 * 6);
                                if (len >= 0) {
                                    byte[] buffer = bytes;
                                    if (len < bytes.length) {
                                        buffer = Arrays.copyOf(bytes, len);
                                    }

                                    Ipc.Companion.getINSTANCE()
                                            .writeFileData(fileAddReq.getFile_id(), writeSize, 0, buffer);
                                    writeSize += len;
                                    Log.e("FileUploadTask", "已发送数据: " + writeSize + " 已接受数据: " + receiveSize + " 总数据: " + fileLength + " fid: " + fileAddReq.getFile_id());
                                    if (!isCompleteOnce) {
                                        callRate(did, fileAddReq.getFile_id(), writeSize);
                                    }
                                }
                            }
                            // Pause writing while too much sent data is still unacknowledged
                            if (writeSize < fileLength) {
                                // Up to 122880 bytes (20 chunks) may be unacknowledged: with
                                // writeSize 129024 and receiveSize 0 the gap is too large, so
                                // reading stops and the stall clock starts.
                                if ((writeSize - receiveSize) < 1024 * 6 * 20) {
                                    isWrite = true;
                                } else {
                                    isWrite = false;
                                    ifSetWaitingTime();
                                }

                            } else {
                                // Once the whole file is written, reading stays off until
                                // receiveSize reaches fileLength; then isWrite turns on, the next
                                // read returns -1 and the loop ends.
                                if (receiveSize < fileLength) {
                                    isCompleteOnce = true;
                                    ifSetWaitingTime();
                                    isWrite = false;
                                } else {
                                    isCompleteOnce = false;
                                    isWrite = true;
                                }
                            }


                            // A stall longer than 20000 ms ends the whole task, not just this
                            // file, because stopTask clears isRun.
                            if (waitingTime != 0 && System.currentTimeMillis() - waitingTime > 1000 * 20) {
                                Log.e("FileUploadTask", "等待接收超时,接收数据: " + receiveSize + " 总数据: " + fileLength + " fid: " + fileAddReq.getFile_id());
                                stopTask();
                                callError(fileAddReq.getFile_id(), new Exception("upload overTime"));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, such as bad JSON or a missing file, also stops the
                        // remaining files and is reported with file id -1.
                        stopTask();
                        callError(-1, e);
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    try {
                        // Waits 2 s after each file, even one that just failed.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            stopTask();
        }

        // onComplete runs however the loop ended, including after an error or an outside stopTask.
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void ifSetWaitingTime(){
        if(waitingTime==0){
            waitingTime=System.currentTimeMillis();
        }
    }
    private void callError(long fileid, Exception e) {
        if (callback != null) {
            callback.onError(fileid, e);
        }
    }

    @Override
    public synchronized void start() {
        // isRun must be true before the thread starts, or run would skip its loop and report
        // completion at once.
        isRun = true;
        super.start();
    }

    public void stopTask() {
        isRun = false;
    }
}
