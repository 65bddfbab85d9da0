/*
 * Abstract base for differential-correction sources: subclasses supply init, request, start/stop
 * and device-id logic, while this class holds the context, the position and the state. It reads
 * the differential delay from the GGA sentence given by the callback. When that delay stays high,
 * dealWithDiffError updates a divisor and a counter that canSend checks. It also turns ddmm.mmmm
 * coordinates with hemisphere letters into signed decimal degrees.
 */
package com.welronex.datadiffmode

import android.content.Context

abstract class DiffModeInf {
    var diffCallBack: DiffCallBack? = null
    var TAG = this::class.java.simpleName
        protected set
    protected var mContext: Context? = null
    protected var mState: DiffCallBack.DiffState = DiffCallBack.DiffState.DEFAULT

    protected var latitude = 0.0
    protected var longitude = 0.0

    //差分信号差,次数
    private var diffErrorTimes: Int = 0
    private var index: Long = 0L
    private var divide: Int = 1
    var isNeedControl: Boolean = false

    fun setContext(context: Context) {
        this.mContext = context
    }

    fun setLatitudeAndLongitude(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    abstract fun sdkInit()

    abstract fun doRequest(isRetry: Boolean = false)

    abstract fun onStart()

    abstract fun onStop(isSilence: Boolean = false)

    abstract fun beforeStart()

    abstract fun setDeviceId(deviceId: String)

    abstract fun getDeviceId(): String

    /**
     * Only stops and re-runs beforeStart; onStart is not called here.
     */
    protected fun reStartSelf() {
        onStop()
        beforeStart()
    }

    fun getDiffDelayTime(): Double {
        if (diffCallBack != null) {
            val gga = diffCallBack!!.getGGA()
            if (gga.isNotEmpty()) {
                return parseDiffTime(gga)
            }
        }

        return -1.0
    }

    /**
     * Takes field 13 of the comma-split GGA; returns -1.0 when there are too few fields, the field
     * is empty or it is not numeric.
     */
    private fun parseDiffTime(gga: String): Double {
        try {
            val content = gga.split(",")[13]
            if (content.isNotEmpty()) {
                return content.toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1.0
    }

    protected fun canSend():Boolean{
        // Always true when isNeedControl is false; otherwise true only when index is a multiple of
        // divide, e.g. the even index values when divide is 2.
        return !isNeedControl || (index % divide == 0L)
    }

    // Counts high differential delays and derives a send divisor (1, 2 or 3) from the error count.
    protected fun dealWithDiffError() {
        if (getDiffDelayTime() >= 6.0) {
            diffErrorTimes++
        }

        // An unreadable delay (-1.0) also counts as low and lowers the count; delays from 3.0 up
        // to 6.0 leave it unchanged.
        if (getDiffDelayTime() < 3.0 && --diffErrorTimes <= 0) {
            diffErrorTimes = 0
        }

        // For example, a count of 8 gives 2 and a count of 15 gives 3.
        divide = if (diffErrorTimes in (6..11)) {
            2
        } else if (diffErrorTimes >= 12) {
            3
        } else 1

        // The index stays 0 below six errors, so canSend keeps passing then.
        if (diffErrorTimes >= 6) {
            index++
        } else {
            index = 0
        }

    }

    protected fun getLatitudeValue(degreeValue: String, character: String): Double {
        //北半球North,南半球South
        return if (character.uppercase() == "S" || character.uppercase() == "N") {
            if (character.uppercase() == "S") -parseDegrees(degreeValue) else parseDegrees(
                degreeValue
            )
        } else {
            0.0
        }
    }

    protected fun getLongitudeValue(degreeValue: String, character: String): Double {
        //东East，西West
        return if (character.uppercase() == "W" || character.uppercase() == "E") {
            if (character.uppercase() == "W") -parseDegrees(degreeValue) else parseDegrees(
                degreeValue
            )
        } else {
            0.0
        }
    }

    private fun parseDegrees(degreeValue: String): Double {
        var degrees = "0"
        var minutes = degreeValue
        val indexPoint = degreeValue.indexOf(".")
        // For "3015.1234" the point is at 4, so degrees are "30" and minutes "15.1234", giving
        // about 30.252; with no point or the point at 2 or less, the whole string is read as
        // minutes.
        if (indexPoint > 2) {
            degrees = degreeValue.substring(0, indexPoint - 2)
            minutes = degreeValue.substring(indexPoint - 2)
        }
        return Integer.parseInt(degrees) + minutes.toDouble() / 60
    }

    open suspend fun getMountPointsList(
            serverIp: String,
            serverPort: Int
    ): ArrayList<String> {
        return arrayListOf()
    }

    open suspend fun setRadio(
            stationId: String,
            receive: String,
            send: String,
            port: String
    ): Boolean {
        return false
    }

    open suspend fun getRadioInfo(): ArrayList<String> {
        return arrayListOf()
    }

    open suspend fun loginCorsPlus(
        userName: String,
        passWord: String,
        serverIp: String = "203.0.113.10",
        serverPort: Int = 12654
    ): ArrayList<String> {
        return arrayListOf()
    }
}
