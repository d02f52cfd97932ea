/*
 * Wraps the default MMKV instance as a typed key-value cache. Reads and writes dispatch on the
 * runtime type of the default or value to the matching decode or encode call, and the typed
 * getters cast the result back. Only Boolean, Int, Long, Float and String are handled; any other
 * type throws IllegalArgumentException.
 */
package com.easy.mvvmlibrary.util

import com.tencent.mmkv.MMKV
import com.altelin.ext.toJson

/**
 * 基于mmkv封装的工具类
 */
object CacheUtils {
    /**
     * Lazy, so defaultMMKV is first called on first use; MMKV has to be initialized before any
     * method here runs.
     */
    private val prefs: MMKV by lazy { MMKV.defaultMMKV() }

    /**
     * 获取保存的数据
     */
    fun getValue(key: String, default: Any): Any {
        // The default's type selects the decoder. For example, getLong("k") passes 0L and reaches
        // decodeLong, so each typed getter's cast matches its branch.
        return when (default) {
            is Boolean -> prefs.decodeBool(key, default)
            is Int -> prefs.decodeInt(key, default)
            is Long -> prefs.decodeLong(key, default)
            is Float -> prefs.decodeFloat(key, default)
            is String -> prefs.decodeString(key, default).toString()
            else -> throw IllegalArgumentException("类型错误")
        }
    }

    /**
     * 获取保存的字符串数据
     */
    fun getString(key: String, default: String = ""): String = getValue(key, default) as String

    /**
     * 获取保存的int数据
     */
    fun getInt(key: String, default: Int = 0): Int = getValue(key, default) as Int

    /**
     * 获取保存的Long数据
     */
    fun getLong(key: String, default: Long = 0): Long = getValue(key, default) as Long

    /**
     * 获取保存的布尔数据
     */
    fun getBoolean(key: String, default: Boolean = false): Boolean = getValue(key, default) as Boolean

    /**
     * 获取保存的float数据
     */
    fun getFloat(key: String, default: Float = 0f): Float = getValue(key, default) as Float

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    fun saveValue(key: String, value: Any): Boolean {
        // Returns the success flag from the matching MMKV encode call.
        return when (value) {
            is Boolean -> prefs.encode(key, value)
            is String -> prefs.encode(key, value)
            is Int -> prefs.encode(key, value)
            is Long -> prefs.encode(key, value)
            is Float -> prefs.encode(key, value)
            else -> throw IllegalArgumentException("类型错误")
        }
    }

    /**
     * 清除所有保存数据
     */
    fun clear() = prefs.clearAll()

    /**
     * 移除指定key的数据
     */
    fun remove(key: String) {
        prefs.removeValueForKey(key)
    }

    /**
     * 返回所有的键（json格式）
     */
    fun getAllKeys(): String {
        // Copies every stored key into a list and serializes it with toJson, so callers get one
        // JSON array string.
        prefs.let {
            val list = ArrayList<String>()
            for (key in it.allKeys()) {
                list.add(key)
            }
            return list.toJson()
        }
    }

}
