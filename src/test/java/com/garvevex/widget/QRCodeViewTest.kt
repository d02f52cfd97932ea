/*
 * Drives QRCodeViewManager's scanner view under Robolectric. Commands go through receiveCommand by
 * name, the camera opens once the preview surface is created with the camera permission granted,
 * and decoded text arrives as onScanFinishBlock events collected in events. The camera held by the
 * shared CameraManager is read by reflection, so each test can check whether it was opened and
 * later released. Decoding a picked gallery image and the generated view bindings are covered as
 * well.
 */
package com.garvevex.widget

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.altelin.image.pickFromGallery
import com.altelin.image.waitFor
import com.baozi.zxing.camera.CameraManager
import com.facebook.react.uimanager.ThemedReactContext
import com.garvevex.MainActivity
import com.garvevex.R
import com.garvevex.databinding.LayoutMiniProgramShareBinding
import com.garvevex.databinding.WidgetScannerBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class QRCodeViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val events = mutableListOf<Any?>()
    private val manager = QRCodeViewManager()
    /**
     * ShadowMediaPlayer needs info for each data source; this provider gives every source default
     * info and is set before the view is created.
     */
    private val view = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        .let { manager.createViewInstance(ThemedReactContext(activity.reactContext, activity)) }
    /**
     * Reads CameraManager's camera field, which is null when no camera is open.
     */
    private val camera get() = ReflectionHelpers.getField<Camera?>(CameraManager.get(), "camera")

    init {
        activity.reactContext.addDeviceEventListener("onScanFinishBlock") { events += it }
        // Closes any camera left open in the shared CameraManager, so each test starts with none.
        CameraManager.get().closeDriver()
    }

    /**
     * Looks up the command id by name; !! fails the test for an unknown name.
     */
    private fun command(name: String) = manager.receiveCommand(view, manager.commandsMap[name]!!, null)

    /** startScan, then the surface comes up and asks for the camera permission. */
    private fun startScan(granted: Boolean): Camera? {
        // The permission is set on the application before the command, because the surface
        // callback asks for it.
        shadowOf(activity.application).run { if (granted) grantPermissions(CAMERA) else denyPermissions(CAMERA) }
        command("startScan")
        val surface = view.findViewById<SurfaceView>(R.id.mo_scanner_preview_view)
        // The fake holder does not create the surface by itself, so each registered callback is
        // told the surface exists.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        return camera
    }

    private fun qr(text: String, w: Int, h: Int) = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h)

    @Test
    fun scanPreviewFrame() {
        val camera = startScan(true)!!
        for ((on, mode) in listOf(true to "torch", false to "off")) {
            manager.torchMode(view, on)
            // true sets the flash mode to torch, and false sets it to off.
            assertEquals(mode, camera.parameters.flashMode)
        }
        val size = camera.parameters.previewSize
        val m = qr("order-7", size.width, size.height)
        // Builds a YUV 4:2:0 frame of width×height×3/2 bytes (460800 for 640×480). The first
        // width×height luminance bytes are 0 where a QR module is dark and -1 (255) where it is
        // light, and the chroma bytes after them are all -1.
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height && m[it % size.width, it / size.width]) 0 else -1 })
        // The test waits until decoding has delivered an event.
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("order-7"), events)
        command("stopScan")
        // stopScan releases the camera and clears CameraManager's field.
        assertTrue(shadowOf(camera).isReleased && this.camera == null)
    }

    @Test
    fun onDestroyClosesCamera() {
        val camera = startScan(true)!!
        command("onDestroy")
        // onDestroy releases the camera the same way stopScan does.
        assertTrue(shadowOf(camera).isReleased && this.camera == null)
    }

    @Test
    fun deniedOpensNoCamera() {
        assertNull(startScan(false))
        // Delivering the denial with code 105 makes the scanner show its failure toast without
        // opening a camera.
        activity.onRequestPermissionsResult(105, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast())
        assertNull(camera)
    }

    @Test
    fun photoLibraryImage() {
        val m = qr("photo-9", 300, 300)
        // Pixels are black for dark QR modules and white elsewhere, row by row: index % 300 is x
        // and index / 300 is y.
        val photo = Bitmap.createBitmap(IntArray(300 * 300) { if (m[it % 300, it / 300]) Color.BLACK else Color.WHITE }, 300, 300, Bitmap.Config.ARGB_8888)
        pickFromGallery(activity, listOf(photo), 1) { command("scarnPhotoLibraryImage") }
        waitFor { events.isNotEmpty() }
        // An empty path still sends an event, with empty text, after the photo's result.
        QRCodeViewManager.analysisImage("")
        assertEquals(listOf("photo-9", ""), events)
    }

    @Test
    fun bindings() {
        val inflater = LayoutInflater.from(activity)
        for (b in listOf<ViewBinding>(WidgetScannerBinding.inflate(inflater), LayoutMiniProgramShareBinding.inflate(inflater))) {
            // Reads every public field of the binding. All 8 must be views, each found under its
            // own id in the root.
            val views = b.javaClass.fields.map { it.get(b) as View }
            assertEquals(8, views.size)
            views.forEach { assertSame(it, b.root.findViewById(it.id)) }
        }
        for ((bind, id) in listOf<Pair<(View) -> Any, String>>(WidgetScannerBinding::bind to "capture_crop_view", LayoutMiniProgramShareBinding::bind to "fl_bg")) {
            // bind on an empty FrameLayout throws a NullPointerException whose message names the
            // missing id in package:id/name form.
            val e = assertThrows(NullPointerException::class.java) { bind(FrameLayout(activity)) }
            assertEquals("Missing required view with ID: com.garvevex:id/$id", e.message)
        }
    }
}
