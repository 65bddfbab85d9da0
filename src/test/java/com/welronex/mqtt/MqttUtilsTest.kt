/*
 * Drives MqttUtils against an embedded Moquette broker that is started once per class on a
 * loopback ephemeral port, with anonymous access off and only one user name and password accepted.
 * A spy interceptor records each publish and subscribe the broker sees into shared lists tagged
 * with the client id, and each test keeps only its own entries through mine(). Before each test, a
 * paho MqttService is created and registered for binding, and a fresh client id is drawn. waitFor
 * pumps the main looper, where the service delivers callbacks, until the expected results arrive
 * or ten seconds pass.
 */
package com.welronex.mqtt

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.welronex.mqtt.utils.AppUtils
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptPublishMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.android.service.MqttService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MqttUtils as an app drives it, against a Moquette broker on 127.0.0.1 at an ephemeral port. */
@RunWith(RobolectricTestRunner::class)
class MqttUtilsTest {
    /**
     * Records each payload this topic receives, decoded with the platform charset.
     */
    class Topic(key: Int, topic: String) : BaseTopic(key, topic, 1) {
        val got = ArrayList<String>()
        override fun dealWithTopic(msg: ByteArray) { got += String(msg) }
    }

    companion object {
        private val broker = Server()
        /** "clientId topic payload" of each publish and "clientId topic" of each subscribe the broker saw. */
        val published = CopyOnWriteArrayList<String>()
        val subscribed = CopyOnWriteArrayList<String>()
        /**
         * Numbers client ids client0, client1 and so on; the broker and its logs live for the
         * whole class, so a fresh id keeps one test's records out of another's.
         */
        private var ids = 0

        @BeforeClass @JvmStatic fun startBroker() {
            val props = Properties().apply {
                // Port 0 gives an ephemeral port, read back later as broker.port; the websocket
                // listener is off.
                put("host", "127.0.0.1"); put("port", "0"); put("websocket_port", "disabled")
                // With anonymous access off every client goes through the authenticator; sessions
                // stay in memory only.
                put("allow_anonymous", "false"); put("persistence_enabled", "false")
                put("telemetry_enabled", "false"); put("immediate_buffer_flush", "true")
            }
            val spy = object : AbstractInterceptHandler() {
                override fun getID() = "spy"
                override fun onSessionLoopError(error: Throwable) = error.printStackTrace()
                override fun onPublish(msg: InterceptPublishMessage) {
                    published += "${msg.clientID} ${msg.topicName} ${msg.payload.toString(Charsets.UTF_8)}"
                    // The payload is a reference-counted buffer that the handler releases once it
                    // has read it.
                    msg.payload.release()
                }
                override fun onSubscribe(msg: InterceptSubscribeMessage) { subscribed += "${msg.clientID} ${msg.topicFilter}" }
            }
            // Accepts only user "app" with the matching password; a missing password fails.
            val auth = IAuthenticator { _, user, pw -> user == "app" && pw?.let { String(it) } == "secret" }
            broker.startServer(MemoryConfig(props), listOf(spy), null, auth, null)
        }

        @AfterClass @JvmStatic fun stopBroker() = broker.stopServer()
    }

    private lateinit var id: String

    @Before fun bindService() {
        Utils.init(RuntimeEnvironment.getApplication())
        val service = Robolectric.buildService(MqttService::class.java).create().get()
        // Binding to MqttService from the app then hands back this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(AppUtils.app, MqttService::class.java), service.onBind(Intent()))
        id = "client" + ids++
    }

    /**
     * Builds a client for the current id; create() must succeed before any test goes on.
     */
    private fun mqtt(url: String = "tcp://127.0.0.1:${broker.port}", pass: String = "secret") = MqttUtils().apply {
        setServerAndClient(url, id)
        setUserNameAndPassWord("app", pass)
        setMaxInFlight(10)
        assertTrue(create())
    }

    /** Runs the main looper (where paho's service hands its callbacks) until [done] holds. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun connected(m: MqttUtils) = m.apply {
        var ok = false
        connect({ ok = true })
        waitFor("connect") { ok }
    }

    /**
     * The trailing space keeps client1 from matching client10's entries.
     */
    private fun mine(list: List<String>) = list.filter { it.startsWith("$id ") }

    @Test fun twoTopicsEachGetOnlyTheirOwnMessageAndPublishesReachTheBroker() {
        val a = Topic(1, "rtk/a")
        val b = Topic(2, "rtk/b")
        val m = connected(mqtt())
        m.subTopics(arrayListOf(a, b))
        val sent = ArrayList<MqttUtils.SendState>()
        m.publishMessage("rtk/a", "to a") { sent += it }
        m.publishMessage("rtk/b", "to b") { sent += it }
        waitFor("both messages back") { a.got.isNotEmpty() && b.got.isNotEmpty() && sent.size == 2 }
        assertEquals(listOf("to a"), a.got)
        assertEquals(listOf("to b"), b.got)
        // Each publish reports Success once to its own callback.
        assertEquals(listOf(MqttUtils.SendState.Success, MqttUtils.SendState.Success), sent)
        assertEquals(listOf("$id rtk/a to a", "$id rtk/b to b"), mine(published))
        m.disConnect()
    }

    @Test fun registryIsSubscribedOnEveryConnectOnceEachAndUnsubscribedTopicsLeaveIt() {
        val (a, b, c) = listOf(Topic(1, "rtk/a"), Topic(2, "rtk/b"), Topic(3, "rtk/c"))
        val m = mqtt()
        // Both topics go into the registry before connecting; a is then removed again.
        m.subTopics(arrayListOf(a, b))
        m.unSubTopics(arrayListOf(a))
        connected(m)
        // On connect only b is subscribed, because a left the registry.
        waitFor("registry subscribed on connect") { mine(subscribed).isNotEmpty() }
        m.subTopics(arrayListOf(a, c))
        m.publishMessage("rtk/c", "after the subscribes")
        waitFor("message to c") { c.got.isNotEmpty() }
        // Trace: b at connect, then a and c from the later subTopics call.
        assertEquals(listOf("b", "a", "c").map { "$id rtk/$it" }, mine(subscribed))
        // the broker forgets the session: the reconnect subscribes the whole registry again
        assertTrue(broker.disconnectAndPurgeClientState(id))
        // The reconnect subscribes all three registry topics again, bringing the count to six.
        waitFor("resubscribe") { mine(subscribed).size >= 6 }
        assertEquals(listOf("b", "a", "c", "a", "b", "c").map { "$id rtk/$it" }, mine(subscribed))
        m.disConnect()
    }

    @Test fun connectFailuresMapToConnectError() {
        // The port comes from a socket that is closed right away, so nothing listens on it.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // Right host with a wrong password is an auth failure; the reserved .invalid domain never
        // resolves; 70000 is above the largest port, 65535; the closed port falls to UnKnowError.
        val cases = mapOf(
            "tcp://127.0.0.1:${broker.port}" to MqttUtils.ConnectError.AuthFailure,
            "tcp://no-such-host.invalid:1883" to MqttUtils.ConnectError.UnKnowHost,
            "tcp://127.0.0.1:70000" to MqttUtils.ConnectError.PortError,
            "tcp://127.0.0.1:$closedPort" to MqttUtils.ConnectError.UnKnowError)
        for ((url, expected) in cases) {
            var err: MqttUtils.ConnectError? = null
            // Every case uses the wrong password; only the reachable broker gets as far as
            // checking it.
            mqtt(url, pass = "wrong").connect(failure = { err = it })
            waitFor("failure of $url") { err != null }
            assertEquals(url, expected, err)
        }
    }

    @Test fun nothingIsSentWhileDisconnected() {
        val sent = ArrayList<MqttUtils.SendState>()
        val m = mqtt()
        m.publishMessage("rtk/a", "before connect") { sent += it }
        connected(m).publishMessage("rtk/a", "connected") { sent += it }
        waitFor("publish") { sent.isNotEmpty() }
        m.disConnect()
        m.publishMessage("rtk/a", "after disConnect") { sent += it }
        // One idle lets any pending callback land before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("$id rtk/a connected"), mine(published))
        // Publishes before connect and after disConnect give neither a broker record nor a
        // callback.
        assertEquals(listOf(MqttUtils.SendState.Success), sent)
    }
}
