/*
 * Stores one binary blob in a fixed file under a subdirectory of the context's files directory and
 * reads it back. The writer and the reader both build their path from getDefaultPath plus
 * FILE_NAME, so they stay paired. Each call returns 0 on success and -1 on failure, and errors are
 * logged, not thrown.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.util.FileUtil;
import com.melvelia.sdk.util.LogUtil;
import com.melvelia.sdk.util.RuntimeUtil;

import java.io.File;

public class DefaultPersist {

    private static final String FILE_DIR = "qxwz";
    private static final String FILE_NAME = "account";

    public static String getDefaultPath() {
        return RuntimeUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + FILE_DIR;
    }

    public static int persistWrite(byte[] data) {
        int ret = -1;
        String path = getDefaultPath();

        try {
            FileUtil.createFile(path, FILE_NAME, data);
            ret = 0;
            LogUtil.i("write suc, len = " + data.length);
        } catch (Exception e) {
            ret = -1;
            LogUtil.e("persist write io error:" + e.getMessage());
        }

        return ret;
    }

    /**
     * Copies the stored bytes into the front of the caller's buffer and leaves the rest of it
     * unchanged; the caller isn't told how many bytes came in. A null read result, a file longer
     * than data_len, or an exception from arraycopy when data_len exceeds data.length all end in
     * -1.
     */
    public static int persistRead(byte[] data, int data_len) {
        int ret = -1;
        String path = getDefaultPath();
        String acc_path = path + File.separator + FILE_NAME;

        try {
            byte[] readData = FileUtil.readBinary(acc_path);

            if (readData == null) {
                ret = -1;
            } else {
                if (readData.length > data_len) ret = -1;
                else {
                    System.arraycopy(readData, 0, data, 0, readData.length);
                    ret = 0;
                    LogUtil.i("read suc，len = " + data.length);
                }
            }
        } catch (Exception e) {
            LogUtil.e("persist read io error:" + e.getMessage());
        }

        return ret;
    }
}
