package com.welronex.netlib.net.model;

/**
 * 通用返回类：code / msg / data 同 {@link ResultBean}，成功的判断同 {@link BaseBeanOne}（仅 200 成功，404 不存在）
 */
public class ResultBeanOne<T> extends ResultBean<T> {
    @Override
    public boolean isSuccess() {
        // Only BaseBeanOne's SUCCESS code counts; ResultBean's second success code does not.
        return getCode() != null && getCode() == BaseBeanOne.ErrorCode.SUCCESS.getCode();
    }
}
