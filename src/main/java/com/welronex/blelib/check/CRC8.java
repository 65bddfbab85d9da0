package com.welronex.blelib.check;

/**
 * 和校验（CRC8）
 */
public class CRC8 implements CRC{

    /**
     * 计算CRC值   和校验，对于多字节的内容，会只保留低8位
     * @param bytes
     * @return
     */
    @Override
    public long calcCRC(byte[] bytes) {
        byte add = 0;
        for (int i = 0; i < bytes.length; i++) {
            add += bytes[i];
        }
        // The byte sum wraps modulo 256 and is returned unsigned, so a total of 0x80 returns 0x80.
        return add & 0xFF;
    }

    @Override
    public int getCRCLength() {
        return 1;
    }
}
