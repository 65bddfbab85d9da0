/*
 * Exception that carries a changeable GpsErrorCode category alongside its message text.
 */
package com.welronex.parse.exception

class GpsParserException ( var code:GpsErrorCode, msg:String): Exception(msg){
    enum class GpsErrorCode{
        DEFALUT,
        NOTSUPPORT,
        NOTFIND
    }
}
