/*
 * Opens a CardDatePickerDialog on the current activity, configured from a map of string options,
 * and returns the picked time as a formatted string. Flags count as true only for "1", colors go
 * through Color.parseColor, and the background model must be numeric. The "format" value decides
 * both which wheel columns appear and how the time bounds and the result are converted.
 */
package com.altelin.calendar

import android.graphics.Color
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间选择工具类
 */
class DateSelectUtils(params: HashMap<String, String>) {

    var TAG:String? = javaClass.simpleName

    //接受参数
    var params:HashMap<String, String> = params

    fun showDatePicker(listener:(String)->Unit) {
        // With no current activity, the method returns quietly and the listener is never called.
        val activity = KtxActivityManger.getCurrentActivity()?:return
        val builder = CardDatePickerDialog.builder(activity)
        params["title"]?.apply{
            builder.setTitle(this)
        }
        // Always set: a missing key or any value other than "1" hides it. By contrast,
        // showFocusDateInfo below keeps the builder's default when its key is absent.
        if ("1"==params["showBackNow"]){
            builder.showBackNow(true)
        }else{
            builder.showBackNow(false)
        }
        params["showFocusDateInfo"]?.apply{
            if ("1"==this){
                builder.showFocusDateInfo(true)
            }else{
                builder.showFocusDateInfo(false)
            }
        }
        params["showModel"]?.apply{
            builder.setBackGroundModel(this.toInt())
        }
        params["themeColor"]?.apply{
            builder.setThemeColor(Color.parseColor(this))
        }
        params["format"]?.apply{
            //显示的列：0年 1月 2日 3时 4分 5秒
            val displayType = ArrayList<Int>()
            // Year, day, hour and second are matched ignoring case, while MM and mm are
            // case-sensitive to tell month from minute. For example, "yyyy-MM-dd HH:mm" yields
            // columns [0,1,2,3,4].
            if (this.contains("YYYY", true))
                displayType.add(0)
            if (this.contains("MM"))
                displayType.add(1)
            if (this.contains("DD",true))
                displayType.add(2)
            if (this.contains("hh",true))
                displayType.add(3)
            if (this.contains("mm"))
                displayType.add(4)
            if (this.contains("ss",true))
                displayType.add(5)
            builder.setDisplayType(displayType)
        }
        params["defaultTime"]?.apply{
            // Default, minimum and maximum times are all parsed by DateUtil.getTime with the same
            // format string that chose the columns.
            builder.setDefaultTime(DateUtil.getTime(this, params["format"]))
        }
        params["minTime"]?.apply{
            builder.setMinTime(DateUtil.getTime(this, params["format"]))
        }
        params["maxTime"]?.apply{
            builder.setMaxTime(DateUtil.getTime(this, params["format"]))
        }
        params["showDateLabel"]?.apply{
            if ("1"==this){
                builder.showDateLabel(true)
            }else{
                builder.showDateLabel(false)
            }
        }
        params["yearLabel"]?.apply{
            builder.setYearLabel(this)
        }
        params["monthLabel"]?.apply{
            builder.setMonthLabel(this)
        }
        params["dayLabel"]?.apply{
            builder.setDayLabel(this)
        }
        params["hourLabel"]?.apply{
            builder.setHourLabel(this)
        }
        params["minLabel"]?.apply{
            builder.setMinLabel(this)
        }
        params["secondLabel"]?.apply{
            builder.setSecondLabel(this)
        }
        params["confirmText"]?.apply{
            builder.chooseText = this
        }
        params["cancelText"]?.apply{
            builder.cancelText = this
        }
        params["wrapSelectorWheel"]?.apply{
            builder.setWrapSelectorWheel("1"==this)
        }

        // The chosen milliseconds are formatted with SimpleDateFormat in the default locale, using
        // the given format, or yyyy-MM-dd when none is given.
        builder.setOnChoose { millisecond ->
            listener(SimpleDateFormat(params["format"] ?: "yyyy-MM-dd", Locale.getDefault()).format(Date(millisecond)))
        }
        val dialog = builder.build()
        dialog.show()
    }
}
