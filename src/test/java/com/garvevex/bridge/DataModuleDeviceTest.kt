/*
 * Tests the DataModule features that reach the device: the printer link made by init(), APK
 * download through UpdateService, text-to-speech, and sharing a rendered card as a mini-program
 * message. The activity and module are built anew for each test instance, at xhdpi density.
 * Started services and activities are read back from the application's shadow, so each helper
 * takes the next queued intent, and the order of calls decides which intent it gets.
 */
package com.garvevex.bridge

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.BitmapFactory
import android.speech.tts.TextToSpeech
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.garvevex.MainActivity
import com.garvevex.R
import com.garvevex.manager.RNModuleManager
import com.altelin.download.UpdateService
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class DataModuleDeviceTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    /**
     * Field initializers run in order, so this lookup happens after the activity above has
     * started.
     */
    private val data = RNModuleManager.getInstance().getModule(DataModule::class.java)

    @Test
    fun initConnectsPrinter() {
        val print = RNModuleManager.getInstance().getModule(LocalPrintModule::class.java)
        val linked = mutableListOf<Any?>()
        val cb = Callback { linked += it[0] }
        // The callback records its first argument; the status is asked before and after init,
        // expecting false and then true.
        print.getLinkStatus(cb)
        data.init()
        print.getLinkStatus(cb)
        assertEquals(listOf(false, true), linked)
    }

    private fun download(url: String): Intent? {
        // Queues an UpdateService start intent; the service is then built from that intent and
        // started by hand.
        data.downloadApk(url, "notes", false, false)
        val service = Robolectric.buildService(UpdateService::class.java, app.nextStartedService).create().startCommand(0, 1).get()
        // Polls up to 100 times, 100 ms apart (about 10 s), until the service has stopped itself.
        for (i in 1..100) if (!shadowOf(service).isStoppedBySelf) Thread.sleep(100)
        // Null when the download ended without asking to open anything.
        return app.nextStartedActivity
    }

    @Test
    fun downloadsApkAndOpensInstaller() {
        val apk = "APK-BYTES".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only /app.apk answers with the bytes; other paths such as /missing.apk match no context
        // and get the server's 404.
        server.createContext("/app.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.use { o -> o.write(apk) } }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val intent = download("$base/app.apk")!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            // The APK is handed out through the app's FileProvider authority.
            assertEquals("com.garvevex.fileprovider", intent.data!!.authority)
            // The downloaded bytes land unchanged in files/download/update.apk.
            assertArrayEquals(apk, File(activity.filesDir, "download/update.apk").readBytes())
            // A failed HTTP response opens no installer.
            assertNull(download("$base/missing.apk"))
        } finally { server.stop(0) }
        // Opening and closing a ServerSocket yields a port where nothing listens, so the
        // connection itself fails.
        val closed = ServerSocket(0).use { it.localPort }
        assertNull(download("http://127.0.0.1:$closed/app.apk"))
    }

    @Test
    fun speaksTextButNotNullOrEmpty() {
        data.playText(null)
        data.playText("")
        // Null or empty text creates no TextToSpeech instance at all.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        data.playText("请取餐")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Nothing is spoken until the engine reports SUCCESS through onInit; the text waits until
        // then.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(listOf("请取餐"), tts.spokenTextList)
    }

    /**
     * Fills fixed share params and adds the extras, putting Booleans as booleans and everything
     * else as strings. It then calls shareMiniProgram and rebuilds the request from the extras of
     * the started activity, which must target com.tencent.mm.
     */
    private fun share(vararg extra: Pair<String, Any>): SendMessageToWX.Req {
        val params = Arguments.createMap().apply {
            putString("wxId", "gh_1"); putString("path", "pages/bill"); putString("webpageUrl", "http://127.0.0.1/")
            putInt("miniprogramType", 0); putString("title", "账单分享"); putString("name", "张三"); putString("dateMsg", "2024-05-01")
            extra.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v as String) }
        }
        data.shareMiniProgram(params)
        val sent = app.nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        return SendMessageToWX.Req(sent.extras)
    }

    @Test
    fun sharesRenderedCardToWeChat() {
        // Reports not installed until a package with that name and the signature the SDK expects
        // is added.
        assertFalse(data.isInstallWeChat())
        // The expected signature is read from a non-public SDK field, so the installed package
        // passes the SDK's check.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig))
        })
        assertTrue(data.isInstallWeChat())
        val req = share("cardType" to "creditBill", "allChecked" to true)
        assertEquals("账单分享", req.message.title)
        val thumb = req.message.thumbData.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The thumbnail bytes decode to an image of exactly 500 by 400 pixels.
        assertEquals(500 to 400, thumb.width to thumb.height)
        val bg = BitmapFactory.decodeResource(activity.resources, R.mipmap.imgv_share_mini_all).getPixel(1, 1)
        // Shifts 16, 8 and 0 pick the red, green and blue bytes. Each channel of the pixel near
        // the top-right corner must be within 11 of the background image's pixel at (1, 1), so
        // that image was drawn behind this card.
        for (s in listOf(16, 8, 0)) assertTrue(abs((thumb.getPixel(495, 5) shr s and 255) - (bg shr s and 255)) < 12)
        // Reference thumbnail rendered with no extras.
        val plain = share().message.thumbData
        // empty subtitle/button keep the layout's texts; money shows only with displayAmount
        assertArrayEquals(plain, share("subTitle" to "", "buttonText" to "", "money" to "9.90").message.thumbData)
        for (p in listOf("subTitle" to "X", "buttonText" to "X", "name" to "李四", "displayAmount" to true))
            // Each of these changes, made one at a time, must change the bytes. With displayAmount
            // true, the money 9.90 now shows as well.
            assertFalse(plain.contentEquals(share(p, "money" to "9.90").message.thumbData))
    }
}
