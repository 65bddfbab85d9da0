package com.welronex.blelib.check;

/**
 * 校验接口类
 */
public interface CRC {
    /**
     * 计算CRC值
     * @param bytes
     * @return
     */
    public abstract long calcCRC(byte[] bytes);

    /**
     * 值所占字节个数
     * @return
     */
    public abstract int getCRCLength();
}
