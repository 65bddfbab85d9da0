/*
 * Topic handler base: MqttUtils stores it under key and hands it payloads from an exactly matching
 * topic.
 */
package com.welronex.mqtt

abstract class BaseTopic(var key:Int = 0,var topic : String,var qoc : Int) {
    protected var Tag = javaClass.simpleName

    fun isSelfMsg(topic: String):Boolean{
        return this.topic == topic
    }
    abstract fun dealWithTopic(msg:ByteArray)
}
