/*
 * Lets React Native JavaScript use the CacheUtils key-value store. Reads are declared
 * blocking-synchronous, so JS gets the value directly as a return value. Writes, removals and
 * clear run as ordinary asynchronous bridge calls.
 */
package com.garvevex.bridge

import android.util.Log

import com.easy.mvvmlibrary.util.CacheUtils
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.garvevex.base.BaseModule

/**
 * MMKV缓存
 */
class MMKVModule(reactContext: ReactApplicationContext) : BaseModule(reactContext) {
    /**
     * The same string is also returned from getName, so JS reaches this module under the name
     * "MMKVModule".
     */
    val TAG = "MMKVModule"
    override fun getName(): String {
        return TAG
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getString(key: String): String {
        return CacheUtils.getString(key)
    }

    @ReactMethod
    fun saveValue(key: String, value: String) {
        CacheUtils.saveValue(key, value)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getBoolean(key: String): Boolean {
        return CacheUtils.getBoolean(key)
    }

    @ReactMethod
    fun clear() {
        CacheUtils.clear()
    }

    @ReactMethod
    fun remove(key: String) {
        CacheUtils.remove(key)
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getAllKeys(): String {
        // A null key list becomes the literal "[]". Any other string is logged and returned
        // exactly as CacheUtils gives it.
        val allKeys = CacheUtils.getAllKeys() ?: return "[]"
        Log.i(TAG, "getAllKeys: $allKeys")
        return allKeys
    }
}
