/*
 * Renders a list of months, each with a week-title row and a seven-column grid of day cells, and
 * turns taps on days into a single-day or start/end range selection. The selection lives in the
 * shared CalendarSelectBuilder as checkStartDay and checkEndDay, where 0L means unset. A tap
 * updates those fields and calls notifyDataSetChanged on the month adapter. That rebinds every
 * month and builds fresh day adapters, which read the new state. Each day cell compares its own
 * getDateTimeStamp value with the stored start and end to choose one of the drawables prepared in
 * init.
 */
package com.altelin.calendar

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.altelin.R

/**
 * The builder supplies colors, date limits, the selection mode and the timestamp conversion, and
 * it is the only place the selection is stored.
 */
class CalendarMonthAdapter(var calendarSelectBuilder: CalendarSelectBuilder, layoutResId: Int = R.layout.item_calendar_month) :
    BaseQuickAdapter<MonthBean, BaseViewHolder>(layoutResId) {
    /**
     * Fully rounded fills placed behind the text of the chosen first and last day.
     */
    lateinit var startCheckBg: Drawable
    lateinit var endCheckBg: Drawable
    /**
     * Strips placed behind a whole cell to draw the range band; they are assigned once in init and
     * reused by every day adapter.
     */
    lateinit var startViewBg: Drawable
    lateinit var endViewBg: Drawable
    lateinit var rangeViewBg: Drawable

    /**
     * The drawables are built once and shared by every day cell. The range start and end strips
     * round only their outer corners so they join the middle fill.
     */
    init {
        //选中的第一天背景
        startCheckBg = calendarSelectBuilder.getBgDrawable(
            calendarSelectBuilder.startCheckBgColor, radiusTopStart = true,
            radiusTopEnd = true,
            radiusBottomStart = true,
            radiusBottomEnd = true
        )
        //选中的最后一天背景
        endCheckBg = calendarSelectBuilder.getBgDrawable(
            calendarSelectBuilder.endCheckBgColor, radiusTopStart = true,
            radiusTopEnd = true,
            radiusBottomStart = true,
            radiusBottomEnd = true
        )
        //范围中的第一天背景
        startViewBg = calendarSelectBuilder.getBgDrawable(
            calendarSelectBuilder.rangeCheckBgColor, radiusTopStart = true,
            radiusBottomStart = true
        )
        //范围中的最后一天背景
        endViewBg = calendarSelectBuilder.getBgDrawable(
            calendarSelectBuilder.rangeCheckBgColor,
            radiusTopEnd = true,
            radiusBottomEnd = true
        )
        //范围中间日期背景
        rangeViewBg = calendarSelectBuilder.getBgDrawable(
            calendarSelectBuilder.rangeCheckBgColor
        )
    }

    /**
     * Each bind creates a new GridLayoutManager and a new CalendarDayAdapter for the month, so a
     * full rebind is what spreads selection changes across all months.
     */
    override fun convert(holder: BaseViewHolder, item: MonthBean) {
        holder.getView<LinearLayout>(R.id.ll_week).apply {
            setBackgroundColor(calendarSelectBuilder.weekTitleBgColor)
            findViewById<TextView>(R.id.tv_sunday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_monday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_tuesday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_wednesday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_thursday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_friday).setTextColor(calendarSelectBuilder.weekTitleColor)
            findViewById<TextView>(R.id.tv_saturday).setTextColor(calendarSelectBuilder.weekTitleColor)
        }
        holder.getView<RecyclerView>(R.id.recycler_view_day).apply {
            layoutManager = GridLayoutManager(this@CalendarMonthAdapter.context, 7)
        }.adapter = CalendarDayAdapter(item).apply {
            // The click listener below captures item, so year and month for the timestamp come
            // from the month being bound, not from the day alone.
            setList(item.days)
            //item点击
            setOnItemClickListener { adapter, view, position ->
                val dayBean = adapter.getItem(position) as MonthBean.DayBean
                //检测当前日期是否可选
                if (dayBean.type == MonthBean.DayType.INVALID) {
                    return@setOnItemClickListener
                }
                // The limits are compared against the same getDateTimeStamp value that is stored
                // as the selection, so a rejected day leaves the selection unchanged and only
                // shows a short toast.
                if (calendarSelectBuilder.limitStartDay > calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)) {
                    Toast.makeText(this@CalendarMonthAdapter.context, "所选时间不能小于${calendarSelectBuilder.limitStartDay}", Toast.LENGTH_SHORT).show()
                    return@setOnItemClickListener
                }
                if (calendarSelectBuilder.limitEndDay < calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)) {
                    Toast.makeText(this@CalendarMonthAdapter.context, "所选时间不能大于${calendarSelectBuilder.limitEndDay}", Toast.LENGTH_SHORT).show()
                    return@setOnItemClickListener
                }
                //不是多选，记录数据刷新界面（单选）
                if(!calendarSelectBuilder.multipleSelection){
                    // In single mode only checkStartDay changes; checkEndDay is left as it is.
                    calendarSelectBuilder.checkStartDay = calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)
                    // The whole month list is refreshed because the old and new selections may sit
                    // in different months.
                    this@CalendarMonthAdapter.notifyDataSetChanged()
                    return@setOnItemClickListener
                }
                if (calendarSelectBuilder.checkStartDay == 0L) {
                    calendarSelectBuilder.checkStartDay = calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)
                    this@CalendarMonthAdapter.notifyDataSetChanged()
                    return@setOnItemClickListener
                }
                // A completed range already exists, so this tap starts a new range and clears the
                // end.
                if (calendarSelectBuilder.checkEndDay != 0L) {
                    calendarSelectBuilder.checkStartDay = calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)
                    calendarSelectBuilder.checkEndDay = 0L
                    this@CalendarMonthAdapter.notifyDataSetChanged()
                    return@setOnItemClickListener
                }
                // Only a start is set here, so the tap closes the range and the two ends are put
                // in order. For example, with the start on the 10th, tapping the 5th gives end =
                // 10th and start = 5th. Tapping the start day again takes the else branch and
                // makes start equal to end, a one-day range.
                if (calendarSelectBuilder.checkStartDay != 0L) {
                    val checkTimeStamp = calendarSelectBuilder.getDateTimeStamp(item.year, item.month, dayBean.day)
                    //点击的日期大于开始日期
                    if (checkTimeStamp > calendarSelectBuilder.checkStartDay) {
                        calendarSelectBuilder.checkEndDay = checkTimeStamp
                        //点击的日期小于开始日期
                    } else {
                        calendarSelectBuilder.checkEndDay = calendarSelectBuilder.checkStartDay
                        calendarSelectBuilder.checkStartDay = checkTimeStamp
                    }
                    this@CalendarMonthAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Declared inner so it can read the outer adapter's drawables and builder. monthBean provides
     * the year and month that each day is converted with.
     */
    inner class CalendarDayAdapter(var monthBean: MonthBean, layoutResId: Int = R.layout.item_calendar_day) :
        BaseQuickAdapter<MonthBean.DayBean, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, dayBean: MonthBean.DayBean) {
            val viewBg = holder.getView<View>(R.id.view_bg)
            val tvContent = holder.getView<TextView>(R.id.tv_content)
            tvContent.text = dayBean.day
            tvContent.setTextColor(calendarSelectBuilder.dateColor)
            //判断是否当前月 , 非当前月的日期直接返回不做处理
            if (dayBean.type == MonthBean.DayType.INVALID) {
                return
            }
            val timeStamp = calendarSelectBuilder.getDateTimeStamp(monthBean.year, monthBean.month, dayBean.day)
            //针对选中的日期设置背景
            if (calendarSelectBuilder.checkStartDay != 0L) {
                //当前日期是选中的第一天
                if (calendarSelectBuilder.checkStartDay == timeStamp) {
                    tvContent.background = startCheckBg
                    // The band strip is added only when a distinct end exists, so a lone start or
                    // a one-day range shows just the rounded fill.
                    if (calendarSelectBuilder.checkEndDay != 0L && calendarSelectBuilder.checkStartDay != calendarSelectBuilder.checkEndDay) {
                        viewBg.background = startViewBg
                    }
                    //当前日期是选中的最后一天
                } else if (calendarSelectBuilder.checkEndDay == timeStamp) {
                    tvContent.background = endCheckBg
                    viewBg.background = endViewBg
                    //当前日期是在范围中
                } else if (calendarSelectBuilder.checkStartDay < timeStamp && timeStamp < calendarSelectBuilder.checkEndDay) {
                    viewBg.setBackgroundColor(calendarSelectBuilder.rangeCheckBgColor)
                }
            }
        }
    }
}
