/*
 * Wraps a Paho MqttAndroidClient whose calls must follow a fixed order: the setters first, then
 * create() to build the client and install its callback, then connect() to open the session
 * asynchronously. Handlers passed to subTopics are kept in a SparseArray by key, so every connect
 * or automatic reconnect resubscribes all of them. Each arriving message goes to every stored
 * handler whose topic equals the arrival topic. Subscribing, unsubscribing and publishing are
 * skipped without notice while the client is missing or disconnected.
 */
package com.welronex.mqtt

import android.util.Log
import android.util.SparseArray
import androidx.core.util.forEach
import com.welronex.mqtt.utils.AppUtils
import java.net.UnknownHostException
import java.util.ArrayList
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttUtils {
    private var mqttAndroidClient: MqttAndroidClient? = null
    enum class ConnectError{
        AuthFailure,
        UnKnowHost,
        PortError,
        UnKnowError
    }
    enum class SendState{
        Success,
        Failure
    }
    private var Tag = javaClass.simpleName

    private var userName = ""
    private var passWord = ""
    private var serverUrl = ""
    private var clientId = ""
    private var maxInFlight = 100
    /**
     * Keyed by BaseTopic.key: a handler with an already stored key replaces the old one, while
     * handlers with different keys may share a topic and each receives its messages.
     */
    private var topicList = SparseArray<BaseTopic>()


    /**
     * Built once on first connect(), so credentials and maxInFlight set afterwards never reach the
     * broker; with clean session off the broker keeps this clientId's session across reconnects.
     */
    private val mqttConnectOptions: MqttConnectOptions by lazy {
        MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = false
            // Credentials are applied only when both are non-empty; the qualified this is needed
            // because inside apply a bare userName means the options' own property.
            if (this@MqttUtils.userName.isNotEmpty() && passWord.isNotEmpty()){
                userName = this@MqttUtils.userName
                password = passWord.toCharArray()
            }
            setMaxInflight(maxInFlight)
            setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1)
        }
    }

    fun setServerAndClient(serverUrl : String,clientId : String){
        this.serverUrl = serverUrl
        this.clientId = clientId
    }

    fun setUserNameAndPassWord(userName : String,passWord : String){
        this.userName = userName
        this.passWord = passWord
    }

    fun setMaxInFlight(flight : Int){
        maxInFlight = flight;
    }

    /**
     * Returns false without building a client when the URL or client id is empty; connect() is
     * then a no-op.
     */
    fun create() : Boolean{
        if (serverUrl.isEmpty() || clientId.isEmpty()){
            return false
        }
        mqttAndroidClient = MqttAndroidClient(AppUtils.app,serverUrl,clientId)
        mqttAndroidClient?.setCallback(object : MqttCallbackExtended {
            override fun connectionLost(cause: Throwable?) {
               cause?.run {
                   printStackTrace()
               }

            }

            // Null topics or payloads are dropped; a topic matching no handler is ignored.
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                if (topic != null && message?.payload != null ){

                    topicList.forEach { _, value ->
                        if (value.isSelfMsg(topic)){
                            value.dealWithTopic(message.payload!!)
                        }
                    }
                }

            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                token?.run {
                    Log.e(Tag,messageId.toString() + "++++" + isComplete)
                }
            }

            // Both branches resubscribe every stored handler and differ only in logging, which is
            // how subscriptions made while disconnected take effect.
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                if (reconnect){
                    Log.e(Tag,"重新链接成功")
                    topicList.forEach { _, value ->
                        subTopic(value)
                    }
                }else{
                    topicList.forEach { _, value ->
                        subTopic(value)
                    }
                    Log.e(Tag,"链接成功1")
                }
            }
        })
        return true

    }

    /**
     * Outcomes arrive later through the listener; if create() never succeeded, neither callback
     * runs.
     */
    fun connect(success: (() -> Unit)? = null, failure: ((ConnectError) -> Unit)? = null){
        try {
            mqttAndroidClient?.let {
                it.connect(mqttConnectOptions,null,object : IMqttActionListener{
                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        // Applied after each successful connect: up to 100 messages are held in
                        // memory while offline, and once full, new ones are refused instead of
                        // dropping the oldest.
                        val disconnectedBufferOptions = DisconnectedBufferOptions()
                        disconnectedBufferOptions.isBufferEnabled = true
                        disconnectedBufferOptions.bufferSize = 100
                        disconnectedBufferOptions.isPersistBuffer = false
                        disconnectedBufferOptions.isDeleteOldestMessages = false
                        it.setBufferOpts(disconnectedBufferOptions)

                        success?.invoke()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken, exception : Throwable) {
                        // A failure without a cause is reported as an authentication failure
                        exception.cause?.run {
                            // Maps the underlying cause, for example an UnknownHostException
                            // becomes UnKnowHost and an IllegalArgumentException becomes
                            // PortError.
                            val err = when(this){
                                is UnknownHostException ->{
                                    ConnectError.UnKnowHost
                                }
                                is IllegalArgumentException ->{
                                    ConnectError.PortError
                                }
                                else ->{
                                    ConnectError.UnKnowError

                                }
                            }
                            failure?.invoke(err)
                        } ?: failure?.invoke(ConnectError.AuthFailure)
                    }
                }
                )
            }
        }catch (e : MqttException){
            // Errors thrown synchronously by connect() are reported as UnKnowError.
            e.printStackTrace()
            failure?.invoke(ConnectError.UnKnowError)
        }


    }

    /**
     * Drops the client, so create() must run again before the next connect(); stored handlers stay
     * and resubscribe on that connect.
     */
    fun disConnect(){
        mqttAndroidClient?.run {
            if (isConnected){
                disconnect()
            }
        }
        mqttAndroidClient  = null
    }

    /**
     * Does nothing while disconnected; connectComplete subscribes later.
     */
    private fun subTopic(topic : BaseTopic){
        mqttAndroidClient?.run {
            if (isConnected){
                subscribe(topic.topic,topic.qoc)
                Log.e("SSS","订阅成功" + topic.topic)
            }
        }
    }
    private fun unSubTopic(topic: BaseTopic){
        mqttAndroidClient?.run {
            if (isConnected){
                unsubscribe(topic.topic)
            }
        }
    }

    /**
     * Each handler is stored even while disconnected, so connectComplete can subscribe it later.
     */
    fun subTopics(topics: ArrayList<BaseTopic>){
        topics.forEach {
            topicList.put(it.key,it)
            mqttAndroidClient?.run {
                if (isConnected){
                    subTopic(it)
                }
            }
        }
    }

    /**
     * Removing from the map even when offline keeps the topic from being resubscribed on the next
     * connect.
     */
    fun unSubTopics(topics: ArrayList<BaseTopic>){
        topics.forEach {
            topicList.remove(it.key)
            mqttAndroidClient?.run {
                if (isConnected){
                    unSubTopic(it)
                }
            }
        }
    }

    /**
     * The payload is the string's UTF-8 bytes; when the client is missing or disconnected nothing
     * is sent and callBack is never invoked.
     */
    fun publishMessage(topic: String,msg : String,callBack:((SendState)->Unit)? = null) {
        try {
            mqttAndroidClient?.run {
                if (isConnected){
                    val message = MqttMessage()
                    message.payload = msg.toByteArray()
                    publish(topic, message).actionCallback = object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            // Success is reported only when the token is non-null.
                            asyncActionToken?.run {
                                Log.e(Tag,"发送消息成功" + messageId)
                                callBack?.invoke(SendState.Success)

                            }
                        }

                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                            Log.e(Tag,"发送消息失败")
                            callBack?.invoke(SendState.Failure)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown synchronously while publishing are reported as Failure.
            callBack?.invoke(SendState.Failure)
        }
    }


}
