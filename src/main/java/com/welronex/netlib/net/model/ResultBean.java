/*
 * Envelope that Gson fills from a reply. code is an Integer, so a reply without "code" leaves it
 * null.
 */
package com.welronex.netlib.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 默认通用返回类：code / msg / data，成功与不存在的判断同 {@link BaseBean}（1000 或 200 成功，404 不存在）
 */
public class ResultBean<T> {
    @SerializedName("code")
    private Integer code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // The null check comes first, so a reply without a code is never a success.
        return code != null && (code == BaseBean.ErrorCode.SUCCESS.getCode() || code == BaseBean.ErrorCode.SUCCESS2.getCode());
    }

    public boolean isNotFound() {
        // 404 counts as not found, and a null code gives false here too.
        return code != null && code == BaseBean.ErrorCode.NOT_FOUND.getCode();
    }
}
