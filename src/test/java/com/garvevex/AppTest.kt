/*
 * Exercises MainActivity's React Native modules under Robolectric. Each test starts a fresh
 * activity in start(), which also records every APP_NET_CONNECT_STATE_CHANGE event, and then calls
 * DataModule, MMKVModule and PermissionManger as the JS side or the platform would. Modules are
 * fetched from RNModuleManager after the activity has started, so start() must run first. The
 * checks cover which modules exist, the network check against a local HTTP server, toasts,
 * restarting the app, key-value storage and the routing of permission results by request code.
 */
package com.garvevex

import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Looper.getMainLooper
import com.altelin.utils.NetUtils
import com.altelin.utils.PermissionManger
import com.easy.mvvmlibrary.util.CacheUtils
import com.facebook.react.bridge.ReactMethod
import com.garvevex.bridge.*
import com.garvevex.data.LoginDataSource
import com.garvevex.data.Result
import com.garvevex.manager.RNModuleManager
import com.garvevex.widget.QRCodeViewManager
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var activity: MainActivity
    private val events = mutableListOf<String>()
    /**
     * Looks up the instance registered in RNModuleManager; the QRCodeViewManager check below
     * expects null for a class with no registered module.
     */
    private fun <T> module(c: Class<T>) = RNModuleManager.getInstance().getModule(c)
    /**
     * A getter, so each use fetches the module from the manager again instead of holding one from
     * an earlier activity.
     */
    private val data get() = module(DataModule::class.java)

    @Before fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.reactContext.addDeviceEventListener("APP_NET_CONNECT_STATE_CHANGE") { events += it as String }
    }

    @Test fun startHandsOutModules() {
        // setup() drives create, start and resume, so the activity must be at least RESUMED.
        assertTrue(activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
        val modules = listOf(DataModule::class.java, LocalPrintModule::class.java, MMKVModule::class.java, RNBridgeModule::class.java)
            .map { module(it) }
        // One name per module, in the same order as the classes listed above.
        assertEquals(listOf("DataModule", "LocalPrintModule", "MMKVModule", "RNBridgeModule"), modules.map { it.name })
        // The bridge hands JS a method's return value only when the method is synchronous.
        for (m in modules) for (f in m.javaClass.methods) f.getAnnotation(ReactMethod::class.java)?.let {
            // Any @ReactMethod that returns a value must be marked isBlockingSynchronousMethod;
            // the method name serves as the failure message.
            assertTrue(f.name, f.returnType == Void.TYPE || it.isBlockingSynchronousMethod)
        }
        assertNull(module(QRCodeViewManager::class.java))
    }

    /**
     * Clears earlier events and starts DataModule's check, then returns the isConnect field of the
     * single event that arrives.
     */
    private fun check(): String {
        events.clear()
        data.checkNetConnect()
        val end = System.currentTimeMillis() + 10_000
        // Sleeping lets work on other threads proceed, while idle() runs whatever is posted back
        // to the main looper. If no event comes within 10 s, single() fails.
        while (events.isEmpty() && System.currentTimeMillis() < end) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        return JSONObject(events.single()).getString("isConnect")
    }

    @Test fun checkNetConnectAsksTheCheckUrl() {
        // Port 0 lets the OS pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 200 with no body (length -1).
        server.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        // Points NetUtils at this server, so the result depends only on whether the server
        // answers.
        NetUtils.checkUrl = "http://127.0.0.1:${server.address.port}/"
        assertEquals("1", check())
        server.stop(0)
        // Once the server is stopped, the same URL cannot be reached and the check must report
        // "0".
        assertEquals("0", check())
    }

    @Test fun toastShowsTextNullNone() {
        // A null text shows no toast at all.
        data.showToast(null)
        assertEquals(0, ShadowToast.shownToastCount())
        data.showToast("hi")
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
    }

    @Test fun reStartAppStartsLauncherOnClearedTask() {
        data.reStartApp()
        val i = shadowOf(activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        // Only these two bits are compared, so other flags on the intent do not matter.
        val f = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(f, i.flags and f)
    }

    @Test fun loginTemplate() {
        val ds = LoginDataSource()
        // The cast fails the test unless login returns a Result.Success; its data carries a fixed
        // display name.
        assertEquals("Jane Doe", (ds.login("u", "p") as Result.Success).data.displayName)
        ds.logout()
    }

    @Test fun mmkvSavesListsRemovesClearsAndPersists() {
        val m = module(MMKVModule::class.java)
        m.clear()
        // CacheUtils writes to the same store the module reads, so "t" shows up among the module's
        // keys.
        m.saveValue("a", "1"); m.saveValue("b", "x"); CacheUtils.saveValue("t", true)
        assertEquals("1", m.getString("a"))
        // getBoolean on a key that holds a string gives false rather than throwing.
        assertTrue(m.getBoolean("t")); assertFalse(m.getBoolean("a"))
        val keys = JSONArray(m.getAllKeys())
        assertEquals(setOf("a", "b", "t"), (0 until keys.length()).map(keys::getString).toSet())
        m.remove("a")
        // A removed key reads back as the empty string, not null.
        assertEquals("", m.getString("a"))
        MMKV.initialize(activity.application)
        // Reading "b" straight from MMKV's default instance shows that the module's writes land
        // there.
        assertEquals("x", MMKV.defaultMMKV().decodeString("b", null))
        m.clear()
        // After clear(), the keys come back as the text of an empty JSON array.
        assertEquals("[]", m.getAllKeys())
        // Doubles are refused with IllegalArgumentException by both saveValue and getValue.
        assertThrows(IllegalArgumentException::class.java) { CacheUtils.saveValue("d", 1.0) }
        assertThrows(IllegalArgumentException::class.java) { CacheUtils.getValue("d", 1.0) }
    }

    @Test fun permissionResultsGoToTheListenerOfTheirCode() {
        val got = mutableListOf<String>()
        // The listeners for codes 1 and 2 record "code+requestCode" on a grant and
        // "code-requestCode" on a denial. A result delivered to the wrong listener would therefore
        // show mismatched numbers.
        for (code in 1..2) PermissionManger.addPermissionListener(code, object : PermissionManger.PermissionListener {
            override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) { got += "$code+$requestCode" }
            override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) { got += "$code-$requestCode" }
        })
        val p = arrayOf(android.Manifest.permission.CAMERA)
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED: code 2 is granted, then code 1 is
        // denied.
        activity.onRequestPermissionsResult(2, p, intArrayOf(0))
        activity.onRequestPermissionsResult(1, p, intArrayOf(-1))
        // Exactly two entries, each matching its own code, so every result reached only the
        // listener for that code.
        assertEquals(listOf("2+2", "1-1"), got)
    }
}
