/*
 * Exposes QrCodeView to React Native as "QRCodeView": a torchMode prop switches the light, and
 * named commands are mapped to ids and run against the view in receiveCommand. Each new view gets
 * an observer on the current activity's lifecycle that forwards resume and pause to it. The
 * observer is kept in observers until the onDestroy command removes it. Choosing a library photo
 * decodes it off the main thread and sends the text to JavaScript through DataModule as
 * ON_SCAN_FINISH_BLOCK.
 */
package com.garvevex.widget

import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.baozi.zxing.utils.ZXingUtils
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.altelin.image.ChooseImageUtils
import com.altelin.lifecycle.KtxActivityManger
import com.garvevex.bridge.DataModule
import com.garvevex.constant.RnEvent
import com.garvevex.manager.RNModuleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class QRCodeViewManager : SimpleViewManager<QrCodeView>() {

    companion object {
        private const val TAG = "QRCodeViewManager"
        private const val START_ANNIMATION = 1
        private const val STOP_ANNIMATION = 2
        private const val START_SCAN = 3
        private const val STOP_SCAN = 4
        private const val SCARN_PHOTO_LIBRARY_IMAGE = 5
        private const val ON_DESTROY = 6

        /**
         * A null or empty path sends "" at once. Otherwise the decode runs on IO and its result is
         * sent on Main only when it is not blank, so a photo without a readable code sends
         * nothing.
         */
        fun analysisImage(photoPath: String?) {
            if (TextUtils.isEmpty(photoPath)) {
                sendData("")
                return
            }
            GlobalScope.launch {
                val result = withContext(Dispatchers.IO) {
                    ZXingUtils.syncDecodeQRCode(photoPath)
                }
                withContext(Dispatchers.Main) {
                    if (!result.isBlank()) sendData(result)
                }
            }
        }

        /**
         * Both the photo path and the empty-path case end here, so JavaScript gets every result as
         * the same event.
         */
        fun sendData(data: String) {
            RNModuleManager.getInstance().getModule(DataModule::class.java).sendEvent(RnEvent.ON_SCAN_FINISH_BLOCK, data)
        }
    }

    override fun getName() = "QRCodeView"


    /**
     * The observer is registered before the view is returned, so the view is tied to whichever
     * activity is current at creation.
     */
    override fun createViewInstance(reactContext: ThemedReactContext) = QrCodeView(reactContext).also {
        lifecycleEventObserver(it)
    }

    /**
     *  闪光灯模式
     */
    @ReactProp(name = "torchMode")
    fun torchMode(qrCodeView: QrCodeView, torchMode: Boolean) {
        // true calls lightOn and false calls lightOff.
        if (torchMode) {
            qrCodeView.lightOn()
        } else {
            qrCodeView.lightOff()
        }
    }

    /**
     * JavaScript sends commands by these names. For example, "stopScan" becomes 4 and reaches the
     * STOP_SCAN branch below.
     */
    override fun getCommandsMap() = mapOf(
        "startAnnimation" to START_ANNIMATION,
        "stopAnnimation" to STOP_ANNIMATION,
        "startScan" to START_SCAN,
        "stopScan" to STOP_SCAN,
        "scarnPhotoLibraryImage" to SCARN_PHOTO_LIBRARY_IMAGE,
        "onDestroy" to ON_DESTROY
    )

    override fun receiveCommand(qrCodeView: QrCodeView, commandId: Int, args: ReadableArray?) {
        super.receiveCommand(qrCodeView, commandId, args)
        // An id outside this map matches no branch and does nothing here.
        when (commandId) {
            START_ANNIMATION -> {
                Log.i(TAG, "START_ANNIMATION")
                qrCodeView.startAnimation()
            }
            STOP_ANNIMATION -> {
                Log.i(TAG, "STOP_ANNIMATION")
                qrCodeView.stopAnimation()
            }
            START_SCAN -> {
                Log.i(TAG, "START_SCAN")
                qrCodeView.startScan()
                // Any exception from registering with the default EventBus is printed, and the
                // scan started above keeps running.
                try {
                    EventBus.getDefault().register(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            STOP_SCAN -> {
                Log.i(TAG, "STOP_SCAN")
                qrCodeView.stopScan()
            }
            SCARN_PHOTO_LIBRARY_IMAGE -> {
                Log.i(TAG, "SCARN_PHOTO_LIBRARY_IMAGE")
                // The picked photo's path is decoded and sent as onScanFinishBlock.
                ChooseImageUtils.chooseImage("", 1, false, object : ChooseImageUtils.ImageListener {
                    // Only the path is used. The base64, type and mime values are ignored.
                    override fun imageResult(path: String, base64: String?, resType: String?, mimeName: String?) {
                        analysisImage(path)
                    }
                }, null)
            }
            ON_DESTROY -> {
                Log.i(TAG, "ON_DESTROY")
                // The current activity must be an AppCompatActivity, or the cast throws before the
                // view is destroyed.
                val currentActivity = KtxActivityManger.getCurrentActivity() as AppCompatActivity
                // Removing this view's observer before destroying the view stops later resume and
                // pause events from reaching it.
                observers.remove(qrCodeView)?.let { currentActivity.lifecycle.removeObserver(it) }
                qrCodeView.onDestroy()
            }
        }
    }

    /** The observer of each view that is not destroyed yet. */
    val observers = HashMap<QrCodeView, LifecycleEventObserver>()
    private fun lifecycleEventObserver(mQrCodeView: QrCodeView) {
        val currentActivity = KtxActivityManger.getCurrentActivity() as AppCompatActivity
        // The lambda captures this one view. Lifecycle events other than resume and pause are
        // ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    mQrCodeView.onResume()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    mQrCodeView.onPause()
                }
                else -> {}
            }
        }
        // The view is the key, so ON_DESTROY can find this exact observer later.
        observers[mQrCodeView] = observer
        // If the activity is already resumed, the lifecycle replays the missed events to the new
        // observer, so onResume can run during view creation.
        currentActivity.lifecycle.addObserver(observer)
    }
}
