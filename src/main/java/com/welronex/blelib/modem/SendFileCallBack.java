package com.welronex.blelib.modem;

public interface SendFileCallBack {
    void success(String msg);
    void failure(String msg);
    /**
     * l counts blocks acknowledged so far out of total; msg is display text.
     */
    void progress(long l, long total,String msg);
}
