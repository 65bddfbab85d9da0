/*
 * Computes a 16-bit CRC by XORing each byte into the register's top byte and then shifting out
 * eight bits, reducing on each overflow. An empty array gives 0.
 */
package com.welronex.blelib.check;

/**
 * CRC16 校验（CRC-16/XMODEM：多项式 0x1021，初值 0），"123456789" 得 0x31C3
 */
public class CRC16 implements CRC {

    /**
     * 计算CRC值
     * @param bytes
     * @return 16位校验值
     */
    @Override
    public long calcCRC(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            // The 0xFF mask stops sign extension, so byte -1 contributes 0xFF00 instead of
            // 0xFFFFFF00.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Left shifts push bits above bit 15, and the mask keeps only the low 16 bits.
        return crc & 0xFFFF;
    }

    @Override
    public int getCRCLength() {
        return 2;
    }
}
