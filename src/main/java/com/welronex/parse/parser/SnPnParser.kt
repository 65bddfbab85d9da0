/*
 * Extracts the host model, Bluetooth ID, product number and serial number from a multi-line
 * version reply into a SparseArray keyed 0 to 3 in that order. The single method cuts the reply at
 * its marker and walks it line by line. A later matching line overwrites an earlier value, and the
 * walk stops as soon as all four keys hold non-blank values.
 */
package com.welronex.parse.parser

import android.util.SparseArray

object SnPnParser {
    fun parseHardWare(version: String): SparseArray<String> {
        val hardwareInfo = SparseArray<String>()
        // With neither marker the result stays empty. Inside, indexOf gives -1 for an absent
        // marker, so coerceAtLeast picks the one that was found, or the later one if both occur.
        if (version.contains("LS-GNSS") || version.contains("LIANSHI")) {
            //将版本指令中的序列号和型号提取出来
            val typeSn = version.substring(
                version.indexOf("LS-GNSS")
                    .coerceAtLeast(version.indexOf("LIANSHI"))
            )
            for (lineSn in typeSn.split("\\r?\\n".toRegex())) {
                // For a line containing LS and longer than 11 characters, the first 11 characters
                // are dropped and the rest is the model. The LIANSHI branch does the same with 8
                // characters and runs only when LS is absent.
                if (lineSn.contains("LS") && lineSn.length > 11) {
                    //获取主机型号
                    val gnssType = lineSn.substring(11)
                    hardwareInfo.put(0, gnssType)
                }else if(lineSn.contains("LIANSHI") && lineSn.length > 8){
                    //获取主机型号
                    val gnssType = lineSn.substring(8)
                    hardwareInfo.put(0, gnssType)
                }

                if (lineSn.contains("ID") && lineSn.length > 3) {
                    //获取蓝牙Id
                    val bluetoothId = lineSn.substring(3)
                    hardwareInfo.put(1, bluetoothId)
                }

                // substring(3) drops the first three characters, so the tag must open the line. A
                // PN is kept only at 11 or 15 characters and an SN only at 10; otherwise the key
                // keeps its previous value.
                if (lineSn.contains("PN:")) {
                    //获取产品号 PN,有两种产品号，长度11和15
                    val pn = lineSn.substring(3).trim { it <= ' ' }
                    if (pn.length == 11 || pn.length == 15) {
                        hardwareInfo.put(2, pn)
                    }
                }

                if (lineSn.contains("SN:")) {
                    //获取产品序列号 SN
                    val sn = lineSn.substring(3).trim { it <= ' ' }
                    if(sn.length == 10){
                        hardwareInfo.put(3, sn)
                    }
                }
                val type = hardwareInfo[0]
                val bleId = hardwareInfo[1]
                val pn = hardwareInfo[2]
                val sn = hardwareInfo[3]
                // Stops at the first line where all four keys are filled, so any later lines are
                // never read.
                if (!type.isNullOrBlank() && !bleId.isNullOrBlank() && !pn.isNullOrBlank() && !sn.isNullOrBlank()) {
                    //成功后退出
                    return hardwareInfo
                }
            }
        }
        return hardwareInfo
    }
}
