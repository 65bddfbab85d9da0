/*
 * Maps a text sentence to a parser class by cutting its type name from the header before the first
 * comma, then builds that class by reflection with the sentence as its only constructor argument.
 * A single shared instance holds the key-to-class map. addParser, remove and reset change that
 * map, and every later createParser call sees the change. Any failure along the way reaches the
 * caller as a GpsParserException with NOTSUPPORT.
 */
package com.welronex.parse

import com.welronex.parse.exception.GpsParserException
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.parser.bytes.GyroParser
import com.welronex.parse.parser.nmea.BestPosParser
import com.welronex.parse.parser.nmea.GgaParser
import com.welronex.parse.parser.nmea.GstParser
import com.welronex.parse.parser.nmea.GsvParser
import com.welronex.parse.parser.nmea.HeadingParser
import com.welronex.parse.parser.nmea.HprParser
import com.welronex.parse.parser.nmea.NtrParser
import com.welronex.parse.parser.nmea.RefStationParser
import com.welronex.parse.parser.nmea.RmcParser
import com.welronex.parse.parser.nmea.TraParser
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

class ParserFactory private constructor() {
    //所有的parser的存储
    private val parsers: MutableMap<String, Class<out BaseParser>> = mutableMapOf()


    init {
        init()
    }

    /**
     * Drops every entry, including added ones, and restores the eleven defaults that init also
     * registers.
     */
    fun reset() {
        parsers.clear()
        parsers["GGA"] = GgaParser::class.java
        parsers["GST"] = GstParser::class.java
        parsers["RMC"] = RmcParser::class.java
        parsers["BESTPOS"] = BestPosParser::class.java
        parsers["Gyro"] = GyroParser::class.java
        parsers["GSV"] = GsvParser::class.java
        parsers["NTR"] = NtrParser::class.java
        parsers["TRA"] = TraParser::class.java
        parsers["REFSTATION"] = RefStationParser::class.java
        parsers["HEADING"] = HeadingParser::class.java
        parsers["HPR"] = HprParser::class.java
    }

    private fun init() {
        parsers["GGA"] = GgaParser::class.java
        parsers["GST"] = GstParser::class.java
        parsers["RMC"] = RmcParser::class.java
        parsers["BESTPOS"] = BestPosParser::class.java
        parsers["Gyro"] = GyroParser::class.java
        parsers["GSV"] = GsvParser::class.java
        parsers["NTR"] = NtrParser::class.java
        parsers["TRA"] = TraParser::class.java
        parsers["REFSTATION"] = RefStationParser::class.java
        parsers["HEADING"] = HeadingParser::class.java
        parsers["HPR"] = HprParser::class.java

    }

    /**
     * The class needs a public constructor taking a single String, since createParserImpl looks
     * the constructor up by the argument's runtime class.
     */
    fun addParser(key: String, value: Class<out BaseParser>) {
        parsers[key] = value
    }

    fun remove(key: String) {
        parsers.remove(key)
    }

    @Throws(GpsParserException::class)
    fun createParser(nmea: String): BaseParser {
        // Empty input, an unrecognised prefix, a missing comma or a reflection failure all end as
        // NOTSUPPORT with an empty message. Without a comma, indexOf returns -1 and substring
        // throws inside getParseKey. Unlike the byte factory, this one does not print the cause.
        try {
            var parser: BaseParser?
            if (nmea.isNotEmpty()) {
                val parserKey: String = getParseKey(nmea)
                if (parserKey.isNotEmpty()) {
                    parser = createParserImpl(parserKey, nmea)
                    if (parser != null) {
                        return parser
                    }
                }
            }
        } catch (ex: Exception) {
            throw GpsParserException(GpsParserException.GpsErrorCode.NOTSUPPORT, "")
        }
        throw GpsParserException(GpsParserException.GpsErrorCode.NOTSUPPORT, "")
    }

    /**
     * Looks up the class for sid and calls its constructor whose parameter type equals param's
     * runtime class. An unknown sid throws NOTFIND, and reflection errors become
     * IllegalStateException.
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
     * For $G or $B sentences the key is the text from index 3 up to the first comma. For example,
     * $GPGGA,... has its comma at 6, and substring(3, 6) gives GGA.
     */
    private fun getParseKey(nmea: String): String {
        var key = ""
        if (nmea.startsWith("\$G") || nmea.startsWith("\$B")) {
            val index = nmea.indexOf(',')
            key = nmea.substring(3, index)
        } else if (nmea.startsWith("#BESTPOS2A")) {
            val index = nmea.indexOf(',') - 2
            key = nmea.substring(1, index)
        } else if (nmea.startsWith("#REFSTATION")) {
            val index = nmea.indexOf(',') - 1
            key = nmea.substring(1, index)
        } else if (nmea.startsWith("#HEADINGA")) {
            val index = nmea.indexOf(',') - 1
            key = nmea.substring(1, index)
        } else if (nmea.startsWith("#HEADING2A")) {
            val index = nmea.indexOf(',') - 2
            key = nmea.substring(1, index)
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
        private var instance: ParserFactory? = null
        /**
         * Same lazy singleton as the byte factory: once the instance is built, the volatile read
         * returns it without taking the lock.
         */
        fun getInstance(): ParserFactory {
            if (instance == null)
                synchronized(this) {
                    if (instance == null)
                        instance = ParserFactory()
                }
            return instance!!
        }
    }
}
