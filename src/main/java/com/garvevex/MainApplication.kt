/*
 * Sets up process-wide state before any activity starts: the app context for Ktx, activity
 * tracking and MMKV storage. React Native gets its host here, with one RNReactPackage as its only
 * package.
 */
package com.garvevex

import android.app.Application
import com.altelin.Ktx
import com.altelin.lifecycle.KtxActivityManger
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.garvevex.bridge.RNReactPackage
import com.tencent.mmkv.MMKV

class MainApplication : Application(), ReactApplication {

    // One package instance, so its module list stays the one the host last built.
    private val packageList = listOf<ReactPackage>(RNReactPackage())

    private val reactHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = packageList
    }

    override fun getReactNativeHost(): ReactNativeHost = reactHost

    override fun onCreate() {
        super.onCreate()
        // This is set first because the helpers that read Ktx.app fail until it holds a value.
        Ktx.app = this
        registerActivityLifecycleCallbacks(KtxActivityManger)
        MMKV.initialize(this)
    }
}
