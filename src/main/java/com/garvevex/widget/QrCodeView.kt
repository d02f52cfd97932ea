/*
 * Embeds a ZXing camera preview, an animated scan line and beep or vibration feedback in a
 * FrameLayout, and sends each decoded barcode to the React Native bridge as an event. Construction
 * inflates the layout and builds the scan-line animation. startScan either opens the camera at
 * once when a surface is already marked ready, or registers for surface callbacks, in which case
 * surfaceCreated asks for permission and opens the camera once it is granted. initCamera creates a
 * CaptureActivityHandler that calls back into this view through CaptureInterface. The host must
 * forward its onPause, onResume and onDestroy to release the handler, camera driver, timer and
 * media player.
 */
package com.garvevex.widget

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView

import com.baozi.zxing.camera.CameraManager
import com.baozi.zxing.decoding.CaptureActivityHandler
import com.baozi.zxing.decoding.CaptureInterface
import com.baozi.zxing.decoding.InactivityTimer
import com.baozi.zxing.utils.ZXingUtils
import com.baozi.zxing.view.ViewfinderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.altelin.ext.ToastUtils
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.utils.PermissionManger
import com.garvevex.R
import com.garvevex.bridge.DataModule
import com.garvevex.constant.PermissionGroup
import com.garvevex.constant.RnEvent
import com.garvevex.manager.RNModuleManager

import java.io.IOException
import java.util.Vector

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class QrCodeView : FrameLayout, SurfaceHolder.Callback, CaptureInterface {

    companion object {
        /**
         * Vibration length in milliseconds, passed to Vibrator.vibrate.
         */
        private const val VIBRATE_DURATION = 200L
        /**
         * Volume for both channels on MediaPlayer's 0.0 to 1.0 scale.
         */
        private const val BEEP_VOLUME = 0.10f
    }

    /**
     * Non-null only while a camera session is open. stopScan, onPause and onDestroy quit it and
     * set it back to null, so the next initCamera builds a fresh one.
     */
    private var handler: CaptureActivityHandler? = null
    private var viewfinderView: ViewfinderView? = null
    /**
     * Set only after permission is granted in surfaceCreated and cleared in surfaceDestroyed;
     * startScan reads it to decide whether to open the camera directly or wait for the surface
     * callback.
     */
    private var hasSurface = false
    /**
     * startScan sets this and characterSet to null; whatever they hold when initCamera runs is
     * handed to the new CaptureActivityHandler.
     */
    private var decodeFormats: Vector<BarcodeFormat>? = null
    private var characterSet: String? = null
    private var inactivityTimer: InactivityTimer? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Becomes true in startScan only when the ringer mode is normal.
     */
    private var playBeep: Boolean = false
    private var vibrate: Boolean = false
    private lateinit var scanLine: ImageView
    private var mPreviewView: SurfaceView? = null
    private var translateAnimation: TranslateAnimation? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // CameraManager is given the application context, while the inactivity timer and the
        // handler get the current activity.
        CameraManager.init(getContext().applicationContext)

        addView(LayoutInflater.from(context).inflate(R.layout.widget_scanner, null))
        viewfinderView = findViewById(R.id.mo_scanner_viewfinder_view)
        scanLine = findViewById(R.id.capture_scan_line)
        mPreviewView = findViewById(R.id.mo_scanner_preview_view)
        inactivityTimer = InactivityTimer(KtxActivityManger.currentActivity)
        initAnimation()
    }

    private fun initAnimation() {
        // With RELATIVE_TO_PARENT, the Y values are fractions of the parent's height, so the line
        // moves from the top to 90% of the height and never moves sideways. For example, in a 1000
        // px parent it ends 900 px down.
        translateAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_PARENT,
            0F,
            TranslateAnimation.RELATIVE_TO_PARENT,
            0F,
            TranslateAnimation.RELATIVE_TO_PARENT,
            0F,
            TranslateAnimation.RELATIVE_TO_PARENT,
            0.9F
        )
        // Each sweep in one direction takes 2500 ms.
        translateAnimation!!.duration = 2500
        // INFINITE repeats forever. REVERSE makes the line sweep back up instead of jumping to the top.
        translateAnimation!!.repeatCount = TranslateAnimation.INFINITE
        translateAnimation!!.repeatMode = TranslateAnimation.REVERSE
    }

    private fun initCamera(surfaceHolder: SurfaceHolder) {
        // If openDriver throws anything, the method returns with no handler, so no decoding
        // starts.
        try {
            CameraManager.get().openDriver(surfaceHolder)
        } catch (ioe: Exception) {
            return
        }
        // An existing handler is kept, so a repeated call does not replace a running session.
        if (handler == null) {
            handler = CaptureActivityHandler(
                Looper.getMainLooper(),
                this,
                KtxActivityManger.currentActivity,
                decodeFormats,
                characterSet
            )
        }
    }

    fun startAnimation() {
        scanLine.startAnimation(translateAnimation)
    }

    fun stopAnimation() {
        // Cancels only when an animation is attached to the scan line; otherwise it does nothing.
        scanLine.let {
            it.animation?.run {
                it.animation.cancel()
            }
        }
    }

    fun lightOn() {
        CameraManager.get().openLight()
    }

    fun lightOff() {
        CameraManager.get().offLight()
    }

    fun startScan() {
        val surfaceHolder = mPreviewView!!.holder
        if (hasSurface) {
            initCamera(surfaceHolder)
        } else {
            // The camera then opens only through surfaceCreated and its permission flow.
            surfaceHolder.addCallback(this)
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }
        decodeFormats = null
        characterSet = null
        playBeep = true

        val audioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Silent or vibrate ringer modes turn the beep off, but vibration stays on.
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false
        }
        initBeepSound()
        vibrate = true
    }

    private fun initBeepSound() {
        // The player is created once and reused by later scans.
        if (playBeep && mediaPlayer == null) {
            // The volume keys then adjust the music stream used by the beep.
            KtxActivityManger.currentActivity?.volumeControlStream = AudioManager.STREAM_MUSIC
            mediaPlayer = MediaPlayer()
            mediaPlayer?.let {
                it.setAudioStreamType(AudioManager.STREAM_MUSIC)
                it.setOnCompletionListener(beepListener)

                val file = resources.openRawResourceFd(R.raw.mo_scanner_beep)
                try {
                    it.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    it.setVolume(BEEP_VOLUME, BEEP_VOLUME)
                    it.prepare()
                } catch (e: IOException) {
                    // On failure the player is released and cleared, so playBeepSoundAndVibrate
                    // skips the sound.
                    it.release()
                    mediaPlayer = null
                } finally {
                    // The resource descriptor is closed on both success and failure.
                    file.close()
                }
            }
        }
    }

    // Rewinds the beep so it can be replayed on the next scan
    private val beepListener = MediaPlayer.OnCompletionListener { mediaPlayer -> mediaPlayer.seekTo(0) }

    fun stopScan() {
        // The handler is quit and cleared before the driver closes; onPause and onDestroy repeat
        // this same sequence.
        handler?.run {
            quitSynchronously()
            handler = null
        }
        CameraManager.get().closeDriver()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The camera is only opened once the permission request has been granted
        KtxActivityManger.currentActivity?.let {
            // Request code 105 links this request to the listener registered below, so the
            // permission result must reach PermissionManger under the same code.
            val request = PermissionRequest.Builder(it, 105, *PermissionGroup.QR_CODE)
                .build()

            PermissionManger.addPermissionListener(105, object :
                PermissionManger.PermissionListener {
                override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
                    // Guards against opening the camera twice if the grant callback fires again.
                    if (!hasSurface) {
                        hasSurface = true
                        initCamera(holder)
                    }
                }

                override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
                    ToastUtils.showToast("获取权限失败")
                }

            })

            EasyPermissions.requestPermissions(request)
        }
    }

    /**
     * Format and size changes are ignored.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the flag is cleared here; closing the camera is left to stopScan, onPause or
        // onDestroy.
        hasSurface = false
    }

    override fun drawViewfinder() {
        viewfinderView!!.drawViewfinder()
    }

    override fun getViewfinderView(): ViewfinderView {
        return viewfinderView!!
    }

    override fun handleDecode(result: Result, barcode: Bitmap) {
        inactivityTimer!!.onActivity()
        playBeepSoundAndVibrate()
        // The decoded text goes through ZXingUtils.recode before it is sent as the
        // ON_SCAN_FINISH_BLOCK event.
        RNModuleManager.getInstance().getModule(DataModule::class.java).sendEvent(
            RnEvent.ON_SCAN_FINISH_BLOCK,
            ZXingUtils.recode(result.toString())
        )
    }

    override fun getHandler(): Handler {
        // The !! throws if this is called while no camera session is open.
        return handler!!
    }

    private fun playBeepSoundAndVibrate() {
        // The sound plays only if the player was prepared. Vibration depends only on the flag that
        // startScan sets.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer!!.start()
        }
        if (vibrate) {
            val vibrator = getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VIBRATE_DURATION)
        }
    }

    fun onPause() {
        handler?.run {
            quitSynchronously()
            handler = null
        }
        CameraManager.get().closeDriver()
    }

    fun onResume() {
        // The ringer mode is checked again on every resume.
        startScan()
    }

    fun onDestroy() {
        handler?.run {
            quitSynchronously();
            handler = null
        }
        CameraManager.get().closeDriver()
        // Unlike onPause, this also shuts down the timer, releases the player and drops the
        // animation, so the view is not meant to scan again afterwards.
        inactivityTimer!!.shutdown()
        mediaPlayer?.release()
        mediaPlayer = null
        if (translateAnimation != null) {
            translateAnimation!!.cancel()
            translateAnimation = null
        }
    }
}
