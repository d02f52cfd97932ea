/*
 * Makes a new SimpleDateFormat in the default locale on each call; text the pattern cannot parse
 * throws ParseException.
 */
package com.altelin.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 时间工具类
 */
object DateUtil {

    /**
     * 将字符串按格式转为毫秒时间戳，format 为空时按 yyyy-MM-dd
     */
    fun getTime(time: String, format: String?): Long {
        return SimpleDateFormat(format ?: "yyyy-MM-dd", Locale.getDefault()).parse(time)!!.time
    }
}
