/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a calendar paged by month
 * for picking a start and end day, and reports the choice through SelectCalendarListener. The
 * string params are copied into one CalendarSelectBuilder before the layout is inflated. That same
 * builder is handed to CalendarMonthAdapter, and the reset and confirm buttons read and clear its
 * checkStartDay and checkEndDay. In onCreate, initParam must run before getCalendarData and before
 * initViewStyle, so both see the caller's values. Page changes rewrite the year-month title, and
 * the arrow buttons step the pager within its bounds.
 */
package com.altelin.calendar

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.altelin.R
import java.text.DecimalFormat

/**
 * 创建日历弹窗
 */
class CalendarSelectDialog(context: Context, params: HashMap<String, String>) :
    Dialog(context, R.style.CommonDialog) {
    /**
     * When left null, confirm still dismisses the dialog but reports nothing.
     */
    var listener: SelectCalendarListener? = null


    /**
     * One shared instance holds the range, the colors, the texts and the selected days for both
     * the adapter and the buttons.
     */
    val calendarBuilder: CalendarSelectBuilder by lazy {
        CalendarSelectBuilder()
    }

    //月份补零显示
    val format: DecimalFormat by lazy {
        // The pattern pads the month to two digits, so month 3 shows as "03" and 12 stays "12".
        DecimalFormat("00")
    }

    /**
     * Every option arrives as a string and is parsed in initParam, and each key is optional.
     */
    var params:HashMap<String, String> = params

    /**
     * Assigned in onCreate, so the arrow and reset handlers can use it only after the dialog has
     * been created.
     */
    lateinit var adapter: CalendarMonthAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first so the builder carries the caller's range and styles before page data is
        // built from it.
        initParam()
        window?.setGravity(Gravity.BOTTOM)
        //是否点击空白处可以关闭
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.layout_calendar)
        adapter = CalendarMonthAdapter(calendarBuilder)
        adapter.setList(calendarBuilder.getCalendarData())
        // Registered before setAdapter, and it rebuilds the title from the selected page's year
        // and zero-padded month.
        findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val monthData = adapter.getItem(position)
                val month = format.format(monthData.month?.toInt())
                findViewById<TextView>(R.id.tv_month_title).text = "${monthData.year}-$month"
            }
        })
        findViewById<ViewPager2>(R.id.view_pager).setAdapter(adapter)
        // The jump is not smooth, so the dialog opens straight on the builder's current-date page
        // without scrolling through earlier months.
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(calendarBuilder.nowDatePageIndx, false)
        setViewOnclick()
        // A width of MATCH_PARENT, together with the bottom gravity set above, stretches the
        // dialog edge to edge, and dialog_anim animates it in and out.
        window?.run {
            val attributes = attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            getWindow()?.setAttributes(attributes)
            setWindowAnimations(R.style.dialog_anim)
        }
        //初始化多主题样式
        initViewStyle()
    }

    /**
     * Absent keys keep the builder's defaults. Color.parseColor throws IllegalArgumentException on
     * an unknown color string, and toInt or toLong throw NumberFormatException on non-numeric
     * text.
     */
    private fun initParam(){
        params.let {
            it["startYear"]?.let {calendarBuilder.startYear=it.toInt()}
            it["startMonth"]?.let {calendarBuilder.startMonth=it.toInt()}
            it["endYear"]?.let {calendarBuilder.endYear=it.toInt()}
            it["endMonth"]?.let {calendarBuilder.endMonth=it.toInt()}
            it["dividerColor"]?.let {calendarBuilder.dividerColor= Color.parseColor(it)}
            it["dateColor"]?.let {calendarBuilder.dateColor= Color.parseColor(it)}
            it["titleDateColor"]?.let {calendarBuilder.titleDateColor= Color.parseColor(it)}
            it["titleBgColor"]?.let {calendarBuilder.titleBgColor= Color.parseColor(it)}
            it["weekTitleColor"]?.let {calendarBuilder.weekTitleColor= Color.parseColor(it)}
            it["weekTitleBgColor"]?.let {calendarBuilder.weekTitleBgColor= Color.parseColor(it)}
            it["cancelText"]?.let {calendarBuilder.cancelText=it}
            it["cancelBtnColor"]?.let {calendarBuilder.cancelBtnColor= Color.parseColor(it)}
            it["cancelBtnBgColor"]?.let {calendarBuilder.cancelBtnBgColor= Color.parseColor(it)}
            it["confirmText"]?.let {calendarBuilder.confirmText=it}
            it["confirmBtnColor"]?.let {calendarBuilder.confirmBtnColor= Color.parseColor(it)}
            it["confirmBtnBgColor"]?.let {calendarBuilder.confirmBtnBgColor= Color.parseColor(it)}
            it["startCheckBgColor"]?.let {calendarBuilder.startCheckBgColor= Color.parseColor(it)}
            it["endCheckBgColor"]?.let {calendarBuilder.endCheckBgColor= Color.parseColor(it)}
            it["rangeCheckBgColor"]?.let {calendarBuilder.rangeCheckBgColor= Color.parseColor(it)}
            // A selected day of 0 means nothing is chosen, as the reset and confirm handlers below
            // assume.
            it["defultCheckedStartDay"]?.let {calendarBuilder.checkStartDay=it.toLong()}
            it["defultCheckedEndDay"]?.let {calendarBuilder.checkEndDay=it.toLong()}
            it["limitStartDay"]?.let {calendarBuilder.limitStartDay=it.toLong()}
            it["limitEndDay"]?.let {calendarBuilder.limitEndDay=it.toLong()}
            it["format"]?.let {calendarBuilder.format=it}
            // This runs after limitEndDay is read, so "0" overrides any given limit with today. A
            // missing key makes equals false and changes nothing.
            if (it["isExceedNowTime"].equals("0")){
                //不允许选择当前日期之后的日期
                calendarBuilder.limitEndDay=calendarBuilder.nowTimeDay
            }
            // parseBoolean gives true only for "true", ignoring case. Any other value turns
            // multiple selection off.
            if (it["multipleSelection"]!=null){
                calendarBuilder.multipleSelection=java.lang.Boolean.parseBoolean(it["multipleSelection"])
            }
        }
    }


    /**
     * calendarBgColor is never set from params, so the content background always uses the
     * builder's default.
     */
    private fun initViewStyle(){
        findViewById<ConstraintLayout>(R.id.cl_content).setBackgroundColor(calendarBuilder.calendarBgColor)
        findViewById<View>(R.id.view_divider2).setBackgroundColor(calendarBuilder.dividerColor)
        findViewById<View>(R.id.view_divider3).setBackgroundColor(calendarBuilder.dividerColor)
        findViewById<TextView>(R.id.tv_month_title).setTextColor(calendarBuilder.titleDateColor)
        findViewById<LinearLayout>(R.id.ll_title_month).setBackgroundColor(calendarBuilder.titleBgColor)
        findViewById<TextView>(R.id.btn_cancel).text = calendarBuilder.cancelText
        findViewById<TextView>(R.id.btn_cancel).setTextColor(calendarBuilder.cancelBtnColor)
        findViewById<TextView>(R.id.btn_cancel).setBackgroundColor(calendarBuilder.cancelBtnBgColor)
        findViewById<AppCompatButton>(R.id.btn_confirm).text = calendarBuilder.confirmText
        findViewById<AppCompatButton>(R.id.btn_confirm).setTextColor(calendarBuilder.confirmBtnColor)
        findViewById<AppCompatButton>(R.id.btn_confirm).setBackgroundColor(calendarBuilder.confirmBtnBgColor)
    }

    /***
     * xml点击事件
     */
    private fun setViewOnclick() {
        //上个月
        findViewById<ImageView>(R.id.imgv_last_month).setOnClickListener {
            // Moves back one month, clamped at page 0.
            findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(if (findViewById<ViewPager2>(R.id.view_pager).currentItem - 1 < 0) 0 else findViewById<ViewPager2>(R.id.view_pager).currentItem - 1)
        }
        //下个月
        findViewById<ImageView>(R.id.imgv_next_month).setOnClickListener {
            // Moves forward one month, clamped at the last index. For example, with 12 pages the
            // pager stays on index 11.
            findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(if (findViewById<ViewPager2>(R.id.view_pager).currentItem + 1 > adapter.data.size - 1) adapter.data.size - 1 else findViewById<ViewPager2>(R.id.view_pager).currentItem + 1)
        }
        //取消
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        //重置
        findViewById<AppCompatButton>(R.id.btn_reset).setOnClickListener {
            // Zeroing both days clears the selection, and notifyDataSetChanged redraws every month
            // page so no day stays highlighted.
            calendarBuilder.checkStartDay = 0L
            calendarBuilder.checkEndDay = 0L
            adapter.notifyDataSetChanged()
        }

        //确认
        findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            // With no start day, the listener receives two empty strings. Otherwise it gets both
            // days formatted by the builder. The dialog closes either way.
            if (calendarBuilder.checkStartDay == 0L) {
                listener?.selectDate("","")
                dismiss()
            } else {
                listener?.selectDate(calendarBuilder.getFormatStartTime(), calendarBuilder.getFormatEndTime())
                dismiss()
            }
        }
    }


    /**
     * 选择开始结束时间监听
     */
    interface SelectCalendarListener {
        /**
         * 选中的开始、结束日期
         */
        fun selectDate(startDate: String, end: String)
    }
}
