/*
 * Base class for message parsers that read either a comma-separated text sentence or a byte array
 * and give subclasses typed field readers. A caller sets the raw data and calls parse. Parse runs
 * isSelfMessage, then isAvailable, and only if both pass does it run init and parseData and return
 * the parser; otherwise it returns null. In text mode, isAvailable also splits the sentence into
 * splitList, so the position-based getters only see the current fields after it has run.
 * Subclasses choose the mode through parserType and the integrity check through the two check
 * flags.
 */
package com.welronex.parse.parser

import com.welronex.parse.ext.toIntAlly
import com.welronex.parse.utils.CheckUtils
import com.welronex.parse.utils.SysConvert
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern

abstract class BaseParser {

    private val reChecksum =
        Pattern.compile("^[\$|!]{1}[A-Z0-9]{3,10}[,][\\x20-\\x7F]*[*][A-F0-9]{2}(\\r|\\n|\\r\\n|\\n\\r){0,1}$")
    private val reNoChecksum =
        Pattern.compile("^[\$|!]{1}[A-Z0-9]{3,10}[,][\\x20-\\x7F]*(\\r|\\n|\\r\\n|\\n\\r){0,1}\$")
    private val otherChecksum =
        Pattern.compile("^(?=.*[;])[#]{1}[A-Z]{11}[,][A-Z0-9]{3,4}[,][\\x20-\\x7F]*[;]*[*][a-z0-9]{8}(\\r|\\n|\\r\\n|\\n\\r){0,1}$")

    abstract var key: String
    abstract var demo: String//"key/id," split(",") index start at 0
    @JvmField
    protected var parserData: String = ""
    protected open var parserType: ParserType = ParserType.String
    @JvmField
    protected var parserByteArray: ByteArray = ByteArray(0)
    /**
     * The minimum number of fields expected, taken from demo by splitString.
     */
    private var length = 0

    /**
     * When this is true, isAvailable returns the XOR result and never checks the CRC, so CRC
     * applies only when XOR checking is turned off.
     */
    protected open var isNeedCheckXor = true
    protected open var isNeedCheckCrc = false

    protected fun setParserData(data: String) {
        parserData = data
    }

    protected fun setParserByteArray(data: ByteArray) {
        parserByteArray = data
    }

    protected fun getParserByteArray(): ByteArray {
        return parserByteArray
    }

    private var splitList: List<String> = listOf()

    /**
     * In byte mode, splitList is left untouched and the expected length is half of demo's
     * character count.
     */
    private fun splitString() {
        if (parserType == ParserType.String) {
            this.splitList = parserData.split(",")
            this.length = demo.split(",").size
        } else {
            this.length = demo.length / 2
        }
    }

    abstract val gisData: Any?

    fun setSplitList(list: List<String>) {
        // In text mode, each isAvailable call replaces this list, so a list set before parse is
        // overwritten.
        splitList = list
    }

    abstract fun isSelfMessage(): Boolean

    open fun isAvailable(): Boolean {
        // A sentence with fewer comma fields than demo fails before any checksum runs. Byte mode
        // always passes here.
        if (parserType == ParserType.String) {
            splitString()
            if (splitList.size < length) {
                return false
            }
            if (isNeedCheckXor) {
                return CheckUtils.checkXor(parserData)
            }
            if (isNeedCheckCrc) {
                return CheckUtils.checkCRC32WithStar(parserData)
            }

        }
        return true
    }

    protected open fun init() {

    }

    abstract fun parseData()

    fun parse(): BaseParser? {
        if (isSelfMessage() && isAvailable()) {
            init()
            parseData()
            return this
        }
        return null
    }

    /**
     * Reads a degrees-and-minutes value with two minute digits before the dot. For example,
     * "3130.5000" splits into "31" and "30.5000", giving 31 + 30.5/60 = 31.5083. If there is no
     * dot, or two or fewer digits come before it, the whole string is treated as minutes.
     */
    private fun parseDegrees(degreeValue: String): Double {
        val sp = degreeValue.indexOf(".")
        val start = if (sp > 2) degreeValue.substring(0, sp - 2) else "0"
        var end = if (sp > 2) degreeValue.substring(sp - 2) else degreeValue
        return start.toInt() + (end.toDouble() / 60)
    }

    fun getLatitudeValue(degreeValue: String, character: String): Double {// 由度转换到十进制
        // The hemisphere letter is case-insensitive. Any other letter gives 0.0 without parsing
        // the value.
        if (character.uppercase() != "S" && character.uppercase() != "N") {
            return 0.0
        }
        val double = parseDegrees(degreeValue)
        return if (character.uppercase() == "S") {
            -double
        } else {
            double
        }
    }

    fun getLongitudeValue(degreeValue: String, character: String): Double {// 由度转换到十进制
        if (character.uppercase() != "W" && character.uppercase() != "E") {
            return 0.0
        }
        val double = parseDegrees(degreeValue)
        return if (character.uppercase() == "W") {
            -double
        } else {
            double
        }
    }

    /**
     * Both a missing position and unparseable text give 0.0, so a zero here may mean an absent
     * field.
     */
    fun getDouble(pos: Int): Double {
        return try {
            splitList[pos].toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    fun getDouble(value: String): Double {
        return try {
            value.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    fun getFloat(pos: Int): Float {
        return try {
            splitList[pos].toFloat()
        } catch (e: Exception) {
            0f
        }
    }

    fun getFloat(value: String): Float {
        return try {
            value.toFloat()
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * BigDecimal(double) keeps the exact binary value before HALF_UP rounding, so 2.675 becomes
     * 2.67.
     */
    fun getDoubleWithScale(pos: Int, scale: Int = 2): Double {
        return try {
            BigDecimal(getDouble(pos)).setScale(scale, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    fun getDoubleWithScale(value: Double, scale: Int = 2): Double {
        return try {
            BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    fun getFloatWithScale(value: Float, scale: Int = 2): Float {
        return try {
            BigDecimal(value.toDouble()).setScale(scale, RoundingMode.HALF_UP).toFloat()
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * Unlike the numeric getters, this has no fallback, so a position beyond the fields throws.
     */
    fun getString(pos: Int): String {
        return splitList[pos]
    }

    /**
     * Requires more than six characters, so "123456" returns "". For example, "093015.00" with
     * offset 8 gives "17:30:15", and "163000.00" wraps to "0:30:00". The hour is never
     * zero-padded. An integer part of five digits takes a one-digit hour, and four digits means
     * hour 0.
     */
    fun getHSMTime(value: String, offset: Int = 8): String {
        if (value.length > 6) {
            var hour = value.substring(0, 2)
            var minute = value.substring(2, 4)
            var second = value.substring(4, 6)

            if (value.split(".")[0].length == 5) {
                hour = value.substring(0, 1)
                minute = value.substring(1, 3)
                second = value.substring(3, 5)
            } else if (value.split(".")[0].length == 4) { // 只有分秒时小时按0处理
                hour = "0"
                minute = value.substring(0, 2)
                second = value.substring(2, 4)
            }
            val currentHour = hour.toIntAlly()
            // 24 and above wrap to the next day, so 16 + 8 gives 0. The third range is only reached
            // for negative sums from -24 to -1, which add 24.
            val realHour = when (val off: Int = currentHour + offset) {
                in 0..23 -> {
                    off
                }
                in 24..Int.MAX_VALUE -> {
                    off - 24
                }
                in -24..Int.MAX_VALUE -> {
                    off + 24
                }
                else -> {
                    0
                }
            }
            return "$realHour:$minute:$second"
        }
        return ""
    }

    /**
     * Reads ddmmyy. For example, "150324" gives "2024-03-15". Two-digit years 51 to 99 map to the
     * 1900s and 0 to 50 to the 2000s.
     */
    fun getYMDTime(value: String): String {
        if (value.length == 6) {
            val day = value.substring(0, 2)
            val month = value.substring(2, 4)
            var year = value.substring(4, 6).toIntAlly()
            when (year) {
                in 51..99 -> {
                    year += 1900
                }
                in 0..50 -> {
                    year += 2000
                }
            }
            return "$year-$month-$day"
        }
        return ""
    }

    fun getInt(pos: Int): Int {
        // In text mode, pos is a field index. In byte mode, it is an index into parserByteArray.
        if (parserType == ParserType.String) {
            return splitList[pos].toIntAlly()
        } else {
            return SysConvert.getInt(parserByteArray[pos])
        }
    }

    fun getSigNumInt(pos: Int): Int {
        if (parserType == ParserType.String) {
            return splitList[pos].toIntAlly()
        } else {
            return SysConvert.getSigNumInt(parserByteArray[pos])
        }
    }

    fun getInt(b: Byte): Int {
        return SysConvert.getInt(b)
    }

    enum class ParserType {
        String, Byte
    }
}
