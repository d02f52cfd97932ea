/*
 * Holds the settings for a month-grid date picker and builds its page data: colours, button texts,
 * the inclusive month range, the selectable limits and the chosen start and end days. On
 * construction it records today as a yyyyMMdd number. getCalendarData walks each month in the
 * range and builds one MonthBean per month. Each month's day list starts with INVALID blanks up to
 * the weekday of the 1st. Date math runs through one shared Calendar, which the month builders
 * change. Chosen days are kept as yyyyMMdd numbers and turned into the output pattern by parsing
 * to milliseconds and formatting again.
 */
package com.altelin.calendar

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import androidx.annotation.ColorInt
import com.altelin.Ktx
import com.altelin.R
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间选择相关参数
 */
class CalendarSelectBuilder {
    val TAG = javaClass.simpleName
    /**
     * Shared by setNowTime, getOneDayInWeek and getMonthDaysDate. The init block reads today from
     * it before anything changes it, so after getCalendarData it holds the last month built, not
     * today.
     */
    val calendar: Calendar = Calendar.getInstance()
    var nowYear = 0
    var nowMonth = 0
    var nowDay = 0
    /**
     * Position in calendarData of the current year and month. Only addMonth sets it, so it keeps
     * its old value when today's month lies outside the range.
     */
    var nowDatePageIndx = 0
    /**
     * Digits of year, two-digit month and two-digit day, so day 5 of month 3 ends in 0305 and
     * values compare in date order.
     */
    var nowTimeDay = 0L
    /**
     * Together with endYear, startMonth and endMonth this bounds the months built by
     * getCalendarData, both ends inclusive, months counted 1 to 12.
     */
    var startYear = 1950
    var startMonth = 1
    var endYear = 2050
    var endMonth = 12

    //日历背景颜色
    @ColorInt
    var calendarBgColor = Ktx.app.resources.getColor(R.color.white)

    //分割线颜色
    @ColorInt
    var dividerColor = Ktx.app.resources.getColor(R.color.color_F4F4F4)

    //日历日期字体颜色
    @ColorInt
    var dateColor = Ktx.app.resources.getColor(R.color.text_black)

    //日历标题颜色
    @ColorInt
    var titleDateColor = Ktx.app.resources.getColor(R.color.text_black)

    //日历标题背景颜色
    @ColorInt
    var titleBgColor = Ktx.app.resources.getColor(R.color.white)

    @ColorInt
    var weekTitleColor = Ktx.app.resources.getColor(R.color.text_black)

    @ColorInt
    var weekTitleBgColor = Ktx.app.resources.getColor(R.color.white)
    var cancelText: String = "取消"

    @ColorInt
    var cancelBtnColor = Ktx.app.resources.getColor(R.color.text_gray)

    @ColorInt
    var cancelBtnBgColor = Ktx.app.resources.getColor(R.color.white)
    var confirmText: String = "确定"

    @ColorInt
    var confirmBtnColor = Ktx.app.resources.getColor(R.color.text_black)

    @ColorInt
    var confirmBtnBgColor = Ktx.app.resources.getColor(R.color.white)

    @ColorInt
    var startCheckBgColor = Color.parseColor("#09C160")

    @ColorInt
    var endCheckBgColor = Color.parseColor("#09C160")

    @ColorInt
    var rangeCheckBgColor = Color.parseColor("#86CCEC")

    //可选开始时间
    var limitStartDay = 0L

    //可选结束时间
    var limitEndDay = 20501231L

    //返回时间格式
    var format: String = "yyyyMMdd"

    //是否范围选择
    var multipleSelection: Boolean = true

    //开始时间
    var checkStartDay = 0L

    //结束时间
    var checkEndDay = 0L

    init {
        setNowTime()
    }

    private fun setNowTime() {
        val df = DecimalFormat("00")
        nowYear = calendar[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based months used everywhere
        // else here.
        nowMonth = calendar[Calendar.MONTH] + 1
        nowDay = calendar[Calendar.DATE]
        nowTimeDay = "$nowYear${df.format(nowMonth)}${df.format(nowDay)}".toLong()
    }

    /**
     * 获取某月的天数，月份取值为[1..12]，超出范围返回0
     *
     * @param year
     * @param month
     */
    fun getMonthDays(year: Int, month: Int): Int {
        val monthDays = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        // Gregorian leap rule: years divisible by 400 get 29 days, while other century years such
        // as 1900 get 28.
        monthDays[1] = if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) 29 else 28
        // A month outside 1..12 indexes past the array, and the catch turns that into 0 days.
        return try {
            monthDays[month - 1]
        } catch (e: Exception) {
            e.stackTrace
            0
        }
    }

    /**
     * 获取当前日历月份中某一天是星期几
     *
     * @param day
     * @return 星期几
     */
    fun getOneDayInWeek(day: Int): Int {
        // Only the day field changes, so the caller must already have set the month and year it
        // means.
        calendar.set(Calendar.DATE, day)
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    fun getMonthDaysDate(year: Int, month: Int): MutableList<MonthBean.DayBean> {
        // Month and year are set before getOneDayInWeek reads the weekday, which is what makes the
        // lookup refer to this month.
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.YEAR, year)
        var monthDays = getMonthDays(year, month)
        //当前月份显示日期第1个
        var firstIndx = getOneDayInWeek(1) - 1
        getOneDayInWeek(monthDays)
        var dayList: MutableList<MonthBean.DayBean> = mutableListOf()
        // Guarded because do-while runs at least once; a month starting on Sunday gets no blanks.
        if (firstIndx > 0) {
            var i = 0
            do {
                dayList.add(MonthBean.DayBean("", MonthBean.DayType.INVALID))
                i++
            } while (i < firstIndx)
        }
        //添加本月日期
        (1..monthDays).forEach {
            dayList.add(MonthBean.DayBean("${it}", MonthBean.DayType.VALID))
        }
        return dayList
    }

    /**
     * One list is reused, so each getCalendarData call clears it and refills it, and lists handed
     * out earlier change too.
     */
    private var calendarData: MutableList<MonthBean>? = null

    fun getCalendarData(): MutableList<MonthBean>? {
        if (calendarData == null) {
            calendarData = mutableListOf()
        }
        calendarData!!.clear()
        // The first year starts at startMonth and the last stops at endMonth; the defaults give
        // 101 years × 12 = 1212 months. If startYear is greater than endYear, the list comes back
        // empty.
        for (year in startYear..endYear) {
            if (year == startYear && year == endYear) {
                for (month in startMonth..endMonth) {
                    addMonth(year, month)
                }
            } else if (year == startYear) {
                for (month in startMonth..12) {
                    addMonth(year, month)
                }
            } else if (year == endYear) {
                for (month in 1..endMonth) {
                    addMonth(year, month)
                }
            } else {
                for (month in 1..12) {
                    addMonth(year, month)
                }
            }
        }
        return calendarData
    }

    private fun addMonth(year: Int, month: Int) {
        if (year == nowYear && month == nowMonth) {
            // The size taken before the add is the index the new month will get.
            nowDatePageIndx = calendarData!!.size
        }
        calendarData!!.add(MonthBean("${year}", "${month}", getMonthDaysDate(year, month)))
    }

    /**
     * 范围开始日期背景
     */
    private fun getStartCheckBg(color: Int): Drawable {
        val drawable = GradientDrawable()
        //矩形
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        //左上、左下圆角
        val leftTopRadiusX =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
        val leftTopRadiusY =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
        val leftBottomRadiusX =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
        val leftBottomRadiusY =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)

        // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left. Only
        // the left pairs get 40dp, converted to pixels with the system display metrics.
        drawable.cornerRadii = floatArrayOf(leftTopRadiusX, leftTopRadiusY, 0f, 0f, 0f, 0f, leftBottomRadiusX, leftBottomRadiusY)
        return drawable
    }

    /**
     * 背景
     *
     */
    fun getBgDrawable(
            @ColorInt color: Int,
            radiusTopStart: Boolean = false,
            radiusTopEnd: Boolean = false,
            radiusBottomEnd: Boolean = false,
            radiusBottomStart: Boolean = false
    ): Drawable {
        val drawable = GradientDrawable()
        //矩形
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        // Same pair order as above; each run block fills one corner with 40dp or 0. For example,
        // radiusTopStart plus radiusBottomStart rounds just the left side.
        val cornerRadii = FloatArray(8)
        run {
            if (radiusTopStart) {
                val leftTopRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                cornerRadii[0] = leftTopRadius
                cornerRadii[1] = leftTopRadius
            } else {
                cornerRadii[0] = 0f
                cornerRadii[1] = 0f
            }
        }
        run {
            if (radiusTopEnd) {
                val rightTopRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                cornerRadii[2] = rightTopRadius
                cornerRadii[3] = rightTopRadius
            } else {
                cornerRadii[2] = 0f
                cornerRadii[3] = 0f
            }
        }
        run {
            if (radiusBottomEnd) {
                val rightBottomRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                cornerRadii[4] = rightBottomRadius
                cornerRadii[5] = rightBottomRadius
            } else {
                cornerRadii[4] = 0f
                cornerRadii[5] = 0f
            }
        }
        run {
            if (radiusBottomStart) {
                val leftBottomRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
                cornerRadii[6] = leftBottomRadius
                cornerRadii[7] = leftBottomRadius
            } else {
                cornerRadii[6] = 0f
                cornerRadii[7] = 0f
            }
        }
        drawable.cornerRadii = cornerRadii
        return drawable
    }

    var df = DecimalFormat("00")

    fun getDateTimeStamp(year: String?, month: String?, day: String?): Long {
        // Pads month and day to two digits, so "3" and "5" become "03" and "05" after the year,
        // matching nowTimeDay and checkStartDay.
        return "$year${df.format(month?.toInt())}${df.format(day?.toInt())}".toLong()
    }

    fun getFormatStartTime(): String {
        // checkStartDay is read back as yyyyMMdd text and shown in the chosen format. The default
        // 0 cannot be parsed, so getTime then gives the current time.
        return getDateToString(getTime(checkStartDay.toString(), "yyyyMMdd"), format)
    }

    fun getFormatEndTime(): String {
        return getDateToString(getTime(checkEndDay.toString(), "yyyyMMdd"), format)
    }

    /**
     * 将字符串转为时间戳
     * @param timeStr
     * @param format
     */
    fun getTime(timeStr: String, format: String): Long {
        val simpleDateFormat = SimpleDateFormat(format, Locale.CHINA)
        // Starts as the current time, so input that fails to parse returns now instead of
        // throwing.
        var d = Date()
        try {
            d = simpleDateFormat.parse(timeStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return d.time
    }

    fun getDateToString(milSecond: Long, pattern: String): String {
        Log.i(TAG, "getDateToString: $milSecond")
        val date = Date(milSecond)
        // Uses the default time zone, as the parse in getTime does, so the midnight timestamp
        // formats back to the same calendar day.
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }
}
