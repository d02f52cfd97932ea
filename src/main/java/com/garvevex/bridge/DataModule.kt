/*
 * Exposes native Android features to React Native JavaScript: printer setup, toasts, media
 * picking, date and calendar pickers, location, network state, WeChat mini-program sharing, QR
 * codes and app restart. Most methods hand work to helper utilities and return results through a
 * Callback, a Promise or an emitted event. Pickers and dialogs need
 * KtxActivityManger.currentActivity, while the share thumbnail is inflated with
 * KtxActivityManger.firstActivity. Sharing runs shareMiniProgram into getShareThumb, which renders
 * an off-screen layout to JPEG bytes for the WeChat message.
 */
package com.garvevex.bridge

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.baozi.zxing.utils.ZXingUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.altelin.Ktx
import com.altelin.calendar.CalendarSelectDialog
import com.altelin.calendar.DateSelectUtils
import com.altelin.download.ImageSaveUtils
import com.altelin.download.UpdateService
import com.altelin.ext.ToastUtils
import com.altelin.ext.toJson
import com.altelin.image.ChooseImageUtils
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.maplib.LocationUtlis
import com.altelin.utils.NetUtils
import com.garvevex.R
import com.garvevex.base.BaseModule
import com.garvevex.constant.RnEvent
import com.garvevex.manager.RNModuleManager
import com.garvevex.sunmi.SunmiPrintUtils
import com.garvevex.utils.KeyboardPlayUtil
import java.io.ByteArrayOutputStream
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Results reach JS three ways: positional arguments through Callback.invoke, Promise resolve or
 * reject, or sendEvent on the instance held by RNModuleManager.
 */
class DataModule(reactContext: ReactApplicationContext?) : BaseModule(reactContext) {

    /**
     * Log tag is the runtime class's simple name, "DataModule" unless subclassed.
     */
    var TAG: String = this.javaClass.simpleName

    /**
     * Holds the last callback passed to chooseImageMulit; only that method sets it, and the
     * private setter leaves outside code read-only access.
     */
    var callback: Callback? = null
        private set

    var rnActionData = MutableLiveData<String>()

    /**
     * 打印机初始化
     */
    @ReactMethod
    fun init() {
        Log.i(TAG, "init: 打印机初始化")
        // Uses the application context from Ktx.app, so no activity is needed.
        SunmiPrintUtils.initPrint(Ktx.app)
    }

    override fun getName(): String {
        // JS finds these methods through NativeModules under this name.
        return "DataModule"
    }

    @ReactMethod
    fun showToast(msg: String?) {
        // A null message from JS is dropped without showing a toast.
        if (msg != null) {
            ToastUtils.showToast(msg)
        }
    }

    @ReactMethod
    fun chooseImage(callback: Callback?) {
        // Type "", count 1 and multi-select off, so the single-image listener fires and the
        // multi-image listener slot is null.
        ChooseImageUtils.chooseImage("",
            1,
            false,
            object : ChooseImageUtils.ImageListener {
                override fun imageResult(
                    path: String,
                    base64: String?,
                    resType: String?,
                    mimeName: String?,
                ) {
                    callback?.invoke("file://$path", base64, resType, mimeName)
                }
            },
            null)
    }

    @ReactMethod
    fun chooseImageMulit(num: Int, callback: Callback?) {
        // Stores the callback in the field before starting the picker; the listener below still
        // invokes the parameter it captured.
        this.callback = callback
        // Multi-select mode with num as the count: the single-image listener is null and results
        // arrive as one JSON string in imageMulitResult.
        ChooseImageUtils.chooseImage("", num, true, null, object : ChooseImageUtils.ImageMulitListener {
            override fun imageMulitResult(json: String?) {
                callback?.invoke(json)
            }
        })
    }

    @ReactMethod
    fun chooseImageOrVideo(callback: Callback?) {
        // Same as chooseImage but passes type "video" to the helper; the result has the same
        // four-argument shape.
        ChooseImageUtils.chooseImage("video",
            1,
            false,
            object : ChooseImageUtils.ImageListener {
                override fun imageResult(
                    path: String,
                    base64: String?,
                    resType: String?,
                    mimeName: String?,
                ) {
                    callback?.invoke("file://$path", base64, resType, mimeName)
                }
            },
            null)
    }

    @ReactMethod
    fun downloadApk(url: String?, content: String?, isMust: Boolean?, isMastHint: Boolean?) {
        Log.i(TAG, "downloadApk: ")
        // Starts UpdateService with an intent built from all four arguments, passed through
        // unchanged even when null.
        Ktx.app.startService(UpdateService.getUpdateIntent(Ktx.app, url, content, isMust, isMastHint))
    }

    @ReactMethod
    fun playText(msg: String?) {
        Log.i(TAG, "playText: " + msg)
        // Skips both null and empty strings.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        KeyboardPlayUtil.keyboardPlay(msg)
    }

    @ReactMethod
    fun selectDate(params: ReadableMap, promise: Promise) {
        // Copies JS params into a String map, dropping null values and values whose string form is
        // empty; numbers from toHashMap arrive as Double, so {max: 5, min: ""} becomes {max=5.0}.
        val map = HashMap<String, String>()
        params.toHashMap().forEach {
            if (it.value == null) return@forEach
            if (it.value.toString() == "") return@forEach
            map[it.key] = it.value.toString()
        }
        // The picker needs an activity to attach to.
        if (KtxActivityManger.currentActivity == null) {
            // Rejects with this string as the code when no activity is on screen, and returns so
            // the picker is never built.
            promise.reject("没有可显示日期的页面")
            return
        }
        // DateSelectUtils receives the filtered map as its options; the promise resolves with the
        // value the picker's lambda passes.
        DateSelectUtils(map)
            .showDatePicker {
                promise.resolve(it)
            }

    }

    @ReactMethod
    fun getLocation(promise: Promise) {
        Log.i(TAG, "getLocation: ")
        // Resolves with a JSON string of the location fields, or with null when the helper reports
        // none, so JS must check for null rather than catch a rejection.
        LocationUtlis.getLocationPosition {
            if (it != null) {
                // Every value is stored as a string so the map serializes as a flat
                // string-to-string JSON object.
                val map = HashMap<String, String>()
                map["latitude"] = it.latitude.toString()
                map["longitude"] = it.longitude.toString()
                map["adCode"] = it.adCode.toString()
                map["address"] = it.address.toString()
                map["aoiName"] = it.aoiName.toString()
                map["buildingId"] = it.buildingId.toString()
                map["cityCode"] = it.cityCode.toString()
                map["city"] = it.city.toString()
                map["country"] = it.country.toString()
                map["coordType"] = it.coordType
                map["description"] = it.description
                map["district"] = it.district
                map["floor"] = it.floor
                map["locationDetail"] = it.locationDetail
                map["poiName"] = it.poiName
                map["province"] = it.province
                map["street"] = it.street
                map["streetNum"] = it.streetNum
                promise.resolve(map.toJson())
            } else {
                promise.resolve(null)
            }
        }
    }

    @ReactMethod
    fun selectCalendarData(params: ReadableMap, promise: Promise) {
        val map = HashMap<String, String>()
        // Same filtering as selectDate: null and empty values are dropped before the map goes to
        // the dialog.
        params.toHashMap().forEach {
            if (it.value == null) return@forEach
            if (it.value.toString() == "") return@forEach
            map[it.key] = it.value.toString()
        }
        Log.i(TAG, "selectCalendarData: " + map.toJson())
        val currentActivity = KtxActivityManger.currentActivity
        if (currentActivity != null) {
            // The dialog is bound to the current activity; the listener is set before show so the
            // chosen range reaches the promise.
            val dialog = CalendarSelectDialog(currentActivity, map)
            dialog.listener = object : CalendarSelectDialog.SelectCalendarListener {
                override fun selectDate(startDate: String, end: String) {
                    // Resolves with a native map that JS receives as an object {startDate,
                    // endDate}, unlike getLocation's JSON string.
                    val writableMap: WritableMap = Arguments.createMap()
                    writableMap.putString("startDate", startDate)
                    writableMap.putString("endDate", end)
                    promise.resolve(writableMap)
                    Log.i(TAG, "selectDate: " + startDate + "------" + end)
                }
            }
            dialog.show()
        } else {
            promise.reject("没有可显示日历的页面")
        }
    }

    //检测当前网络状态
    @ReactMethod
    fun checkNetConnect() {
        // checkNetConnect returns at once; the result reaches JS later as an event, with only the
        // connectivity probe moved to the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            val map = HashMap<String, String>()
            withContext(Dispatchers.IO) {
                if (!NetUtils.getIsConnect()) {
                    // State is encoded as "0" for disconnected and "1" for connected, so JS
                    // receives {"isConnect":"1"} when online.
                    map["isConnect"] = "0"
                } else {
                    map["isConnect"] = "1"
                }

            }
            Log.i(TAG, "checkNetConnect: " + map.toJson())
            // Emits through the DataModule instance registered in RNModuleManager rather than
            // through this.
            RNModuleManager.getInstance().getModule(DataModule::class.java).sendEvent(RnEvent.APP_NET_CONNECT_STATE_CHANGE, map.toJson())
        }
    }

    /**
     * 检测微信是否安装
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isInstallWeChat(): Boolean {
        // Declared blocking-synchronous, so JS gets the Boolean as a direct return value; a fresh
        // IWXAPI is created on each call with the app id from resources.
        val api: IWXAPI = WXAPIFactory.createWXAPI(Ktx.app, Ktx.app.resources.getString(R.string.wx_appid))
        return api.isWXAppInstalled
    }

    /**
     * 小程序分享
     */
    @ReactMethod
    fun shareMiniProgram(params: ReadableMap) {
        // Any exception, such as a missing key in params or a thumbnail failure, is caught and
        // printed, and JS receives nothing either way.
        try{
            val miniProgramObject = WXMiniProgramObject()
            miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
            miniProgramObject.userName = params.getString("wxId") //小程序原始id
            miniProgramObject.path = params.getString("path") //小程序页面路径
            miniProgramObject.webpageUrl = params.getString("webpageUrl")
            // The value from params replaces the preview type set above.
            miniProgramObject.miniprogramType = params.getInt("miniprogramType")
            val msg = WXMediaMessage(miniProgramObject)
            msg.title = params.getString("title")
            msg.description = "示例商城"
            // Thumbnail bytes come from rendering the share layout in getShareThumb.
            msg.thumbData = getShareThumb(params)
            val req = SendMessageToWX.Req()
            req.transaction = "miniProgram"
            req.message = msg
            // WXSceneSession targets a chat session in WeChat.
            req.scene = SendMessageToWX.Req.WXSceneSession
            val api: IWXAPI = WXAPIFactory.createWXAPI(Ktx.app, Ktx.app.resources.getString(R.string.wx_appid))
            // The result of sendReq is not reported back to JS.
            api.sendReq(req)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Builds the mini-program thumbnail: inflates a layout off screen, fills it from params, lays
     * it out at 250 by 200 dp using system display metrics and encodes the drawing cache as JPEG;
     * at density 3.0 that is 750 by 600 pixels.
     */
    private fun getShareThumb(params: ReadableMap): ByteArray {
        // Inflated with no parent, so layout params are set by hand on the next line.
        val inflate = LayoutInflater.from(KtxActivityManger.firstActivity)
            .inflate(R.layout.layout_mini_program_share, null)
        inflate.layoutParams = ViewGroup.LayoutParams(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250f,
                Resources.getSystem().getDisplayMetrics()).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200f,
                Resources.getSystem().getDisplayMetrics()).toInt())
        val flBg: FrameLayout = inflate.findViewById(R.id.fl_bg)
        val tvName: TextView = inflate.findViewById(R.id.tv_name)
        val tvDate: TextView = inflate.findViewById(R.id.tv_date)
        val llMoney: LinearLayout = inflate.findViewById(R.id.ll_money)
        val tvMoney: TextView = inflate.findViewById(R.id.tv_money)
        val tvHint: TextView = inflate.findViewById(R.id.tv_hint)
        val tvSubTitle : TextView = inflate.findViewById(R.id.tv_sub_title)
        val tvButtonText : TextView = inflate.findViewById(R.id.tv_button_text)
        tvName.text = params.getString("name")
        tvDate.text = params.getString("dateMsg")
        // cardType picks the background: creditBill uses the all or select image depending on
        // allChecked, and every other value, tempBill and orderBill included, uses the default
        // background.
        when (SunmiPrintUtils.getValue(params, "cardType")) {
            "creditBill" -> {
                if(params.hasKey("allChecked") && params.getBoolean("allChecked")){
                    flBg.setBackgroundResource(R.mipmap.imgv_share_mini_all)
                }else{
                    flBg.setBackgroundResource(R.mipmap.imgv_share_mini_select)
                }
            }
            "tempBill", "orderBill" -> {
                flBg.setBackgroundResource(R.mipmap.imgv_share_mini_bg)
            }
            else -> {
                flBg.setBackgroundResource(R.mipmap.imgv_share_mini_bg)
            }
        }
        // displayAmount true shows the money row and hides the hint; when absent or false, the
        // hint shows instead.
        if (params.hasKey("displayAmount") && params.getBoolean("displayAmount")) {
            llMoney.visibility = View.VISIBLE
            tvMoney.text = params.getString("money")
            tvHint.visibility = View.GONE
        } else {
            llMoney.visibility = View.GONE
            tvHint.visibility = View.VISIBLE
        }
        // Subtitle and button text keep the layout's own text unless params give a non-empty
        // value.
        if(params.hasKey("subTitle") && !params.getString("subTitle").isNullOrEmpty()){
            tvSubTitle.text = params.getString("subTitle")
        }
        if(params.hasKey("buttonText") && !params.getString("buttonText").isNullOrEmpty()){
            tvButtonText.text = params.getString("buttonText")
        }
        // Enabling the cache and destroying any old one makes the later drawingCache read build a
        // bitmap of the current contents.
        inflate.isDrawingCacheEnabled = true
        inflate.destroyDrawingCache()
        val w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED)
        // Measures unconstrained, then lays out at the fixed 250 by 200 dp bounds so the drawing
        // cache gets that size.
        inflate.measure(w, h)
        inflate.layout(
            0,
            0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250f,
                Resources.getSystem().getDisplayMetrics()).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200f,
                Resources.getSystem().getDisplayMetrics()).toInt()
        )
        val bitmap: Bitmap = inflate.drawingCache
        val output = ByteArrayOutputStream()
        // Encodes at JPEG quality 100 into memory; the bitmap is then recycled and the bytes are
        // copied out of the stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        bitmap.recycle()
        val result: ByteArray = output.toByteArray()
        // Closing a ByteArrayOutputStream has no effect on bytes already copied; any exception is
        // only printed.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    @ReactMethod
    public fun createQRCodeWithLogo(content: String?, size: Int = 500, logo: String?, promise: Promise){
        // With no logo, the QR code is built synchronously and the promise resolves before the
        // method returns.
        if(logo.isNullOrEmpty()){
            val bitmap = ZXingUtils.createQRImage(content, size);
            val saveBitmap = ImageSaveUtils.getInstance().saveBitmap(bitmap, "tempQrCode.png", false);
            val map = HashMap<String, String?>()
            map["path"] = saveBitmap
            map["base64"] = ChooseImageUtils.bitmapToBase64(bitmap)
            promise.resolve(map.toJson())
            return
        }
        // With a logo, Glide loads it asynchronously as a bitmap; each listener method settles the
        // promise and returns true, which tells Glide the event is handled.
        Glide.with(Ktx.app).asBitmap().addListener(object : RequestListener<Bitmap>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean,
            ): Boolean {
                // A failed logo load rejects instead of falling back to a plain QR code.
                promise.reject("logo加载失败")
                return true
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                val bitmap = ZXingUtils.createQRCodeWithLogo(content, size, resource)
                // Saves under the same file name as the branch without a logo.
                val saveBitmap = ImageSaveUtils.getInstance().saveBitmap(bitmap, "tempQrCode.png", false);
                val map = HashMap<String, String?>()
                map["path"] = saveBitmap
                map["base64"] = ChooseImageUtils.bitmapToBase64(bitmap)
                promise.resolve(map.toJson())
                return true
            }
        }).load(ResourceDrawableIdHelper.getInstance().getResourceDrawableId(Ktx.app, logo)).submit();
    }

    @ReactMethod
    public fun reStartApp(){
        // The launcher activity starts again on a cleared task.
        Ktx.app.packageManager.getLaunchIntentForPackage(Ktx.app.packageName)?.let {
            // NEW_TASK is required to start an activity from the application context, and
            // CLEAR_TASK with it removes that task's existing activities; if the package has no
            // launch intent, nothing happens.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Ktx.app.startActivity(it)
        }
    }
}
