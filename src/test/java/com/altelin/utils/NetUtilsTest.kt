/*
 * Checks how NetUtils reports connectivity. The first test drives the network callback that a
 * started MainActivity registered. It expects a lost-then-available pair to produce one
 * APP_NET_CONNECT_STATE_CHANGE event only once 500 ms of main-looper time have passed, then
 * follows that one callback as a second activity starts and both activities are destroyed. The
 * second test builds MyNetworkCallback directly and expects repeated identical calls to collapse,
 * so only changes of state reach its listener.
 */
package com.altelin.utils

import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import com.garvevex.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** Only one test here starts MainActivity, so NetUtils' ConnectivityManager comes from that test's activity. */
@RunWith(RobolectricTestRunner::class)
class NetUtilsTest {
    /**
     * Robolectric's fake Network object, passed to every onLost and onAvailable call below.
     */
    private val net = ShadowNetwork.newInstance(1)

    @Test fun lossThenReconnectSendsOnlyTheLastStateAfter500msAndTheLastActivityUnregisters() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = first.get()
        val events = mutableListOf<String>()
        a.reactContext.addDeviceEventListener("APP_NET_CONNECT_STATE_CHANGE") { events += it as String }
        val cm = shadowOf(a.getSystemService(ConnectivityManager::class.java))
        // single() fails the test unless the activity start registered exactly one callback.
        val cb = cm.networkCallbacks.single()
        cb.onLost(net); cb.onAvailable(net)
        // Idling for 499 ms runs only posted work due by then, so no event may be sent before the
        // 500 ms mark.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499))
        assertEquals(0, events.size)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1))
        // After 1 more ms (500 ms in total) exactly one event appears, and it carries isConnect
        // "1". The earlier onLost was replaced by the later onAvailable rather than sent as well.
        assertEquals("1", JSONObject(events.single()).getString("isConnect"))
        // A second MainActivity, as reStartApp starts, takes over the one callback.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Still one callback after the second start: the new activity replaces the registration
        // rather than adding one.
        assertEquals(1, cm.networkCallbacks.size)
        first.destroy()
        // Destroying the older activity leaves the callback in place, and only destroying the last
        // activity removes it.
        assertEquals(1, cm.networkCallbacks.size)
        second.destroy()
        assertEquals(0, cm.networkCallbacks.size)
    }

    @Test fun repeatedCallsReportEachStateOnce() {
        val states = mutableListOf<Boolean>()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val cb = NetUtils.MyNetworkCallback(cm) { c, _ -> states += c }
        // The sequence available, available, lost, lost, available drops each repeat, so the
        // listener sees true, false, true.
        cb.onAvailable(net); cb.onAvailable(net); cb.onLost(net); cb.onLost(net); cb.onAvailable(net)
        assertEquals(listOf(true, false, true), states)
    }
}
