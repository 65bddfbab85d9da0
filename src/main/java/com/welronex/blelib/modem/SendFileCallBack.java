package com.welronex.blelib.modem;

public interface SendFileCallBack {
    void success(String msg);
    void failure(String msg);
    /**
     * current counts blocks acknowledged so far out of total; msg is display text.
     */
    void progress(long current, long total,String msg);
}
