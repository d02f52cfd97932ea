/*
 * Robolectric tests of DataModule's picture and QR-code calls. Media serves the device's media
 * rows from PNG files the test writes. pickFromGallery runs the real PictureSelectorActivity that
 * MainActivity starts: it waits for the grid, ticks cells and presses done. The results that reach
 * the bridge Callback or Promise are checked by reading the files back, comparing their Base64 and
 * sampling a pixel's colour.
 */
package com.altelin.image

import android.Manifest.permission.*
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver.QUERY_ARG_OFFSET
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baozi.zxing.utils.ZXingUtils
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.garvevex.MainActivity
import com.garvevex.bridge.DataModule
import com.garvevex.manager.RNModuleManager
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.R
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.tools.DoubleUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The device's media rows, newest (first file) first. */
class Media : ContentProvider() {
    override fun onCreate() = true
    /**
     * Paged queries get rows only at offset 0, so any request for a later page comes back empty.
     */
    override fun query(u: Uri, p: Array<out String>?, b: Bundle?, c: CancellationSignal?) = rows(b?.getInt(QUERY_ARG_OFFSET) ?: 0)
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = rows(0)
    /**
     * _id and date_added both count down from files.size, so file 0 sorts newest; every row shares
     * one bucket.
     */
    private fun rows(offset: Int) = MatrixCursor(arrayOf("_id", "_data", "mime_type", "width", "height", "duration", "_size", "bucket_display_name", "_display_name", "bucket_id", "date_added", "count")).apply {
        if (offset == 0) files.forEachIndexed { i, f -> addRow(arrayOf(files.size - i, f.path, "image/png", 300, 300, 0, f.length(), "Camera", f.name, 7, files.size - i, files.size)) }
    }
    override fun getType(u: Uri) = "image/png"
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    companion object { var files = listOf<File>() }
}

fun waitFor(done: () -> Boolean) {
    // Polls for up to 15 s, idling the main looper every 10 ms so work posted back from background
    // loads can run; the assert then fails a test that timed out.
    val end = System.currentTimeMillis() + 15000
    while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    assertTrue(done())
}

/** Serves images as the gallery, lets open() start the picker, ticks the first n in its grid and presses done. */
fun pickFromGallery(activity: Activity, images: List<Bitmap>, n: Int, open: () -> Unit) {
    shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    // Each bitmap is written as a PNG g<i>.png in filesDir, and the rows give that path as _data.
    Media.files = images.mapIndexed { i, b -> File(activity.filesDir, "g$i.png").apply { outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } } }
    Robolectric.setupContentProvider(Media::class.java, "media")
    // The content URIs end in the same count-down ids as the rows, so opening a row's URI reads
    // its file.
    Media.files.forEachIndexed { i, f -> shadowOf(activity.contentResolver).registerInputStreamSupplier(Uri.parse("content://media/external/images/media/${images.size - i}")) { f.inputStream() } }
    // forResult ignores an open within 800 ms of the last one (DoubleUtils), so each pick starts from a clear guard
    ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)
    open()
    // The picker intent that MainActivity fired is taken from its shadow and launched by hand.
    val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    val grid = picker.findViewById<RecyclerView>(R.id.picture_recycler)
    // The grid holds one more child than there are images, and the loop below skips child 0.
    waitFor { grid.childCount > images.size }
    for (i in 1..n) { grid.getChildAt(i).findViewById<View>(R.id.btnCheck).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    picker.findViewById<View>(R.id.picture_tv_ok).performClick()
}

@RunWith(RobolectricTestRunner::class)
class ChooseImageTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val data = RNModuleManager.getInstance().getModule(DataModule::class.java)
    private val colours = listOf(Color.RED, Color.BLUE)

    /**
     * Returns the Callback's arguments from the first call that delivers any.
     */
    private fun pick(n: Int, call: (Callback) -> Unit): List<Any?> {
        val got = mutableListOf<Any?>()
        pickFromGallery(activity, colours.map { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(it) } }, n) { call(Callback { got.addAll(it) }) }
        waitFor { got.isNotEmpty() }
        return got
    }

    private fun checkFile(path: Any?, base64: Any?, colour: Int) {
        assertTrue((path as String).startsWith("file:///"))
        val b = File(path.removePrefix("file://")).readBytes()
        // The Base64 must match the file's bytes exactly, unwrapped, and pixel (9, 9) must keep
        // the picked colour.
        assertEquals(Base64.encodeToString(b, Base64.NO_WRAP), base64)
        assertEquals(colour, BitmapFactory.decodeByteArray(b, 0, b.size).getPixel(9, 9))
    }

    private fun single(mode: Int, call: (Callback) -> Unit) {
        val got = pick(1, call)
        // The chosen mode shows up in the selector's shared config.
        assertEquals(mode, PictureSelectionConfig.getInstance().chooseMode)
        checkFile(got[0], got[1], Color.RED)
        // After path and base64, the callback gets the resource type and the MIME subtype.
        assertEquals(listOf("image", "png"), got.drop(2))
    }

    @Test fun chooseImage() = single(PictureMimeType.ofImage()) { data.chooseImage(it) }

    @Test fun chooseImageOrVideo() = single(PictureMimeType.ofAll()) { data.chooseImageOrVideo(it) }

    @Test
    fun chooseImageMulit() {
        // One JSON string carries both picks, in the order they were ticked: red, then blue.
        val json = JSONArray(pick(2) { data.chooseImageMulit(2, it) }[0] as String)
        assertEquals(2, json.length())
        for (i in 0..1) json.getJSONObject(i).run {
            checkFile(getString("path"), getString("base64"), colours[i])
            assertEquals("image" to "png", getString("resType") to getString("mimeName"))
        }
    }

    @Test
    fun createQRCodeWithLogo() {
        for (logo in listOf(null, "mo_scanner_mask")) {
            var json: String? = null
            data.createQRCodeWithLogo("pos-42", 300, logo, object : Promise {
                override fun resolve(value: Any?) { json = value as String }
                override fun reject(message: String?) = fail(message)
            })
            waitFor { json != null }
            val o = JSONObject(json!!)
            // The saved file must scan back to the same text.
            assertEquals("pos-42", ZXingUtils.syncDecodeQRCode(o.getString("path")))
            val bytes = Base64.decode(o.getString("base64"), Base64.DEFAULT)
            val centre = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(150, 150)
            // Only with a logo is the centre pixel of the 300-pixel code neither pure black nor
            // pure white.
            assertEquals(logo != null, centre != Color.BLACK && centre != Color.WHITE)
        }
        var error: String? = null
        // A logo name that matches nothing must reject instead of resolving.
        data.createQRCodeWithLogo("pos-42", 300, "no_such_logo", object : Promise {
            override fun resolve(value: Any?) = fail()
            override fun reject(message: String?) { error = message }
        })
        waitFor { error != null }
    }

    @Test
    fun base64() {
        val f = File(activity.filesDir, "b.bin").apply { writeBytes(byteArrayOf(1, 2, 3, -1)) }
        // Four bytes encode to eight characters ending in == padding; a missing file gives null.
        assertEquals("AQID/w==", ChooseImageUtils.getBase64StringFromFile(f.path))
        assertNull(ChooseImageUtils.getBase64StringFromFile(File(activity.filesDir, "none").path))
        val s = ChooseImageUtils.bitmapToBase64(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))!!
        val jpeg = Base64.decode(s, Base64.DEFAULT)
        // bitmapToBase64 gives a JPEG, starting FF D8, in wrapped Base64, and the width survives
        // the round trip.
        assertTrue(s.contains('\n') && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        assertEquals(200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)
        assertNull(ChooseImageUtils.bitmapToBase64(null))
    }
}
