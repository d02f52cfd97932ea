/*
 * Exposes the device's built-in printer, customer display and barcode scanner to React Native
 * JavaScript. Each print method passes its maps and copy count unchanged to SunmiPrintUtils and
 * returns nothing to JS. Scanning is asynchronous: a one-shot result listener is registered on the
 * running MainActivity, then the scanner app is launched with request code 101, and the listener
 * settles the JS promise when the result comes back.
 */
package com.garvevex.bridge

import android.app.Activity
import android.content.Intent
import android.os.RemoteException

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.altelin.lifecycle.KtxActivityManger
import com.garvevex.MainActivity
import com.garvevex.base.BaseModule
import com.garvevex.sunmi.SunmiPrintUtils

/**
 * 本地打印机
 */
class LocalPrintModule(reactContext: ReactApplicationContext) : BaseModule(reactContext) {
    val TAG = javaClass.simpleName
    override fun getName(): String {
        return "LocalPrintModule"
    }

    @ReactMethod
    fun getLinkStatus(callback: Callback) {
        // Whatever SunmiPrintUtils.isConnect reports is passed to the JS callback, which is
        // invoked once per call.
        callback.invoke(SunmiPrintUtils.isConnect())
    }

    /**
     * 取号打印
     */
    @ReactMethod
    @Throws(RemoteException::class)
    fun printCodeOrder(
        freshInfo: ReadableMap,
        map: ReadableMap,
        printNum: Int,
        config: ReadableMap
    ) {
        SunmiPrintUtils.printCodeOrder(freshInfo, map, printNum, config)
    }

    /**
     * 打印订单
     */
    @ReactMethod
    fun printOrder(
        freshInfo: ReadableMap,
        map: ReadableMap,
        printNum: Int,
        config: ReadableMap
    ) {
        SunmiPrintUtils.printOrder(freshInfo, map, printNum, config)
    }

    /**
     * 批量打印
     */
    @ReactMethod
    @Throws(RemoteException::class)
    fun printMultiOrder(
        shopInfo: ReadableMap,
        orderDatas: ReadableMap,
        printNum: Int,
        config: ReadableMap
    ) {
        SunmiPrintUtils.printMultiOrder(shopInfo, orderDatas, printNum, config)
    }

    /**
     * 打款
     */
    @ReactMethod
    @Throws(RemoteException::class)
    fun printReimbursement(
        shopInfo: ReadableMap,
        data: ReadableMap,
        printNum: Int,
        config: ReadableMap
    ) {
        SunmiPrintUtils.printPrintRepaymentInfo(shopInfo, data, printNum, config)
    }

    /**
     * 账单
     */
    @ReactMethod
    @Throws(RemoteException::class)
    fun printBillingDetails(
        shopInfo: ReadableMap,
        orderDatas: ReadableMap,
        printNum: Int,
        config: ReadableMap
    ) {
        SunmiPrintUtils.printBillingDetails(shopInfo, orderDatas, printNum, config)
    }



    @ReactMethod
    @Throws(RemoteException::class)
    fun sendLCDFillString(text: String?, size: Int, fill: Boolean? = false) {
        // Text, size and fill flag are forwarded as received; when JS leaves fill out, the Kotlin
        // default of false applies.
        SunmiPrintUtils.sendLCDFillString(text,size,fill)
    }

    /**
     * 调用扫码程序
     */
    @ReactMethod
    fun sunmiqrcodescanner(promise: Promise) {
        // If no MainActivity instance is found, the null-checked calls below do nothing: no
        // listener is added and no scanner is started.
        val activity = KtxActivityManger.getActivity(MainActivity::class.java)
        // The listener is registered before the scanner is launched, so it is already in place
        // when the result comes back.
        activity?.addActivityForResult(object: MainActivity.OnActivityForResult{
            override fun startActivityForResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // The listener removes itself first, so it handles only this one result even if
                // the activity delivers more later.
                activity?.removeActivityResult(this)
                // Any result other than RESULT_OK, such as a user cancel, rejects the promise.
                if(resultCode != Activity.RESULT_OK){
                    promise.reject("未成功扫码")
                    return
                }
                data?.extras?.also {bundle->
                    (bundle.getSerializable("data") as ArrayList<*>).forEach {
                        val value = (it as HashMap<String, String>)["VALUE"]
                        if(!value.isNullOrBlank()) {
                            promise.resolve(value)
                            return
                        }
                    }
                }
                // Reached when there are no extras or every entry's VALUE is blank.
                promise.reject("未成功扫码")
            }
        })
        val intent = Intent("com.summi.scan")
        // The explicit package and class make the intent start the scanner app's ScanActivity
        // directly.
        intent.setClassName(
            "com.sunmi.sunmiqrcodescanner",
            "com.sunmi.sunmiqrcodescanner.activity.ScanActivity"
        )
        // These extras configure the scanner: sound on, vibration off, one code per scan, settings
        // hidden, album shown, inverse codes detected, and each listed barcode format enabled.
        intent.apply {
            putExtra("CURRENT_PPI", 0x0001)
            putExtra("PLAY_SOUND", true)
            putExtra("PLAY_VIBRATE", false)
            putExtra("IDENTIFY_MORE_CODE", false)
            putExtra("IS_SHOW_SETTING", false)
            putExtra("IS_SHOW_ALBUM", true)
            putExtra("IDENTIFY_INVERSE", true)
            putExtra("IS_EAN_8_ENABLE", true)
            putExtra("IS_UPC_E_ENABLE", true)
            putExtra("IS_ISBN_10_ENABLE", true)
            putExtra("IS_CODE_11_ENABLE", true)
            putExtra("IS_UPC_A_ENABLE", true)
            putExtra("IS_EAN_13_ENABLE", true)
            putExtra("IS_ISBN_13_ENABLE", true)
            putExtra("IS_INTERLEAVED_2_OF_5_ENABLE", true)
            putExtra("IS_CODE_128_ENABLE", true)
            putExtra("IS_CODABAR_ENABLE", true)
            putExtra("IS_CODE_39_ENABLE", true)
            putExtra("IS_CODE_93_ENABLE", true)
            putExtra("IS_DATABAR_EXP_ENABLE", true)
        }

        // The listener ignores requestCode, so it handles whichever activity result MainActivity
        // passes to it next.
        activity?.startActivityForResult(intent, 101)
    }

}
