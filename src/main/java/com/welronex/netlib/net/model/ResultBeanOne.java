package com.welronex.netlib.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 通用返回类：code / msg / data，成功与不存在的判断同 {@link BaseBeanOne}（仅 200 成功，404 不存在）
 */
public class ResultBeanOne<T> {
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
        return code != null && code == BaseBeanOne.ErrorCode.SUCCESS.getCode();
    }

    public boolean isNotFound() {
        return code != null && code == BaseBeanOne.ErrorCode.NOT_FOUND.getCode();
    }
}
