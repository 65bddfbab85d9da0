/*
 * Picks a parser class for a raw byte frame by matching fixed byte values at the start of the
 * frame (and for one type also at its end) to a key, then builds that class by reflection with the
 * frame as its only constructor argument. A single shared instance holds a mutable key-to-class
 * map: addParser, remove and reset edit it, and createParser reads it, so registry changes affect
 * every later createParser call. getParseKey decides the key, createParserImpl looks it up and
 * builds the parser, and createParser wraps both so that failures reach the caller as a
 * GpsParserException.
 */
package com.welronex.parse

import com.welronex.parse.exception.GpsParserException
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.parser.bytes.BatteryParser
import com.welronex.parse.parser.bytes.GyroParser
import com.welronex.parse.parser.bytes.ImuParser
import com.welronex.parse.parser.bytes.InsParser
import com.welronex.parse.parser.bytes.NaviParser
import com.welronex.parse.parser.bytes.SatInfoParser
import com.welronex.parse.utils.SysConvert
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

class ByteParserFactory private constructor() {
    //所有的parser的存储
    private val parsers: MutableMap<String, Class<out BaseParser>> = mutableMapOf()


    init {
        init()
    }

    /**
     * Drops every entry, including ones added through addParser, and puts back the same six
     * defaults that init registers.
     */
    fun reset() {
        parsers.clear()
        parsers["Gyro"] = GyroParser::class.java
        parsers["Battery"] = BatteryParser::class.java
        parsers["SatInfo"] = SatInfoParser::class.java
        parsers["Ins"] = InsParser::class.java
        parsers["Imu"] = ImuParser::class.java
        parsers["Navi"] = NaviParser::class.java

    }

    private fun init() {
        parsers["Gyro"] = GyroParser::class.java
        parsers["Battery"] = BatteryParser::class.java
        parsers["SatInfo"] = SatInfoParser::class.java
        parsers["Ins"] = InsParser::class.java
        parsers["Imu"] = ImuParser::class.java
        parsers["Navi"] = NaviParser::class.java
    }

    /**
     * Replaces any class already stored under the key. The class must have a public constructor
     * taking a ByteArray, because createParserImpl looks the constructor up by that exact type.
     */
    fun addParser(key: String, value: Class<out BaseParser>) {
        parsers[key] = value
    }

    fun remove(key: String) {
        parsers.remove(key)
    }

    @Throws(GpsParserException::class)
    fun createParser(nmea: ByteArray): BaseParser {
        // An empty array, an empty key or a reflection failure all end as NOTSUPPORT with an empty
        // message. Arrays of one or two bytes also end this way, because getParseKey reads indexes
        // 1 and 2 without a length check and the resulting index exception is caught below.
        try {
            var parser: BaseParser?
            if (nmea.size != 0) {
                val parserKey: String = getParseKey(nmea)
                if (parserKey.isNotEmpty()) {
                    parser = createParserImpl(parserKey, nmea)
                    if (parser != null) {
                        return parser
                    }
                }
            }
        } catch (ex: Exception) {
            // Prints the cause before replacing it, since the exception thrown next carries only
            // an error code and an empty message.
            ex.printStackTrace()
            throw GpsParserException(GpsParserException.GpsErrorCode.NOTSUPPORT, "")
        }
        throw GpsParserException(GpsParserException.GpsErrorCode.NOTSUPPORT, "")
    }

    /**
     * Finds the constructor whose parameter type equals param's runtime class, so a ByteArray
     * argument needs a byte[] constructor. An unknown sid throws NOTFIND, and each reflection
     * failure is wrapped in IllegalStateException, which createParser turns into NOTSUPPORT.
     */
    private fun createParserImpl(sid: String, param: Any): BaseParser? {
        return if (hasParser(sid)) {
            val cl: Class<*> = param.javaClass
            try {
                val constructor: Constructor<*> = parsers[sid]!!.getConstructor(cl)
                constructor.newInstance(param) as BaseParser
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException(
                    String.format(
                        "Constructor with %s parameter not found",
                        cl.name
                    ), e
                )
            } catch (e: InstantiationException) {
                throw IllegalStateException("Unable to instantiate com.welronex.parser", e)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException("Unable to access com.welronex..parser", e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException("Unable to invoke com.welronex.parser constructor", e)
            }
        } else {
            throw GpsParserException(
                GpsParserException.GpsErrorCode.NOTFIND,
                String.format("Parser for type '%s' not found", sid)
            )
        }
    }


    /**
     * The checks run one after another without else, and a frame that matches none of them leaves
     * the key empty, which createParser treats as unsupported.
     */
    private fun getParseKey(nmea: ByteArray): String {
        var key = ""
        if (SysConvert.getInt(nmea[0]) == 65 && SysConvert.getInt(nmea[1]) == 108 && SysConvert.getInt(
                nmea[2]
            ) == 108
        ) {
            key = "Gyro"
        }
        // Battery is the only pattern that also tests the last two bytes. Because && evaluates
        // left to right, the six-byte minimum is checked before lastIndex - 1 is read.
        if (nmea.size >= 6 && SysConvert.getInt(nmea[0]) == 5 && SysConvert.getInt(nmea[nmea.lastIndex - 1]) == 13 && SysConvert.getInt(
                nmea.last()
            ) == 10
        ) {
            key = "Battery"
        }
        // Two values of the third byte are accepted after the same first two bytes.
        if (SysConvert.getInt(nmea[0]) == 170 && SysConvert.getInt(nmea[1]) == 68 && SysConvert.getInt(
                nmea[2]
            ) == 18 || SysConvert.getInt(nmea[0]) == 170 && SysConvert.getInt(nmea[1]) == 68 && SysConvert.getInt(
                nmea[2]
            ) == 181
        ) {
            key = "SatInfo"
        }
        if (SysConvert.getInt(nmea[0]) == 102 && SysConvert.getInt(nmea[1]) == 109 && SysConvert.getInt(
                nmea[2]
            ) == 105
        ) {
            key = "Ins"
        }

        if (SysConvert.getInt(nmea[0]) == 170 && SysConvert.getInt(nmea[1]) == 85 && SysConvert.getInt(
                nmea[2]
            ) == 102
        ) {
            key = "Navi"
        }

        // Three byte prefixes map to Imu. && binds tighter than ||, so each line is one complete
        // three-byte test.
        if (SysConvert.getInt(nmea[0]) == 85 && SysConvert.getInt(nmea[1]) == 85 && SysConvert.getInt(
                nmea[2]
            ) == 69
            || SysConvert.getInt(nmea[0]) == 85 && SysConvert.getInt(nmea[1]) == 170 && SysConvert.getInt(
                nmea[2]
            ) == 112
            || SysConvert.getInt(nmea[0]) == 85 && SysConvert.getInt(nmea[1]) == 170 && SysConvert.getInt(
                nmea[2]
            ) == 113
        ) {
            key = "Imu"
        }

        return key
    }

    private fun hasParser(type: String): Boolean {
        return parsers.containsKey(type)
    }

    companion object {
        /**
         * 单例模式
         */
        @Volatile
        private var instance: ByteParserFactory? = null
        fun getInstance(): ByteParserFactory {
            if (instance == null)
                synchronized(this) {
                    if (instance == null)
                        instance = ByteParserFactory()
                }
            return instance!!
        }
    }
}
