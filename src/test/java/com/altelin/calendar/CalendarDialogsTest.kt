/*
 * Robolectric tests that drive DataModule's date picker and calendar range dialog through
 * MainActivity by clicking real view holders, plus direct checks of CalendarSelectBuilder's month
 * layout. open starts MainActivity, calls the bridge method with string options, idles the main
 * looper and returns the newest dialog, and its Promise stores whatever resolves into got.
 * Selected days are compared as yyyyMMdd numbers of the current month, which stamp builds.
 */
package com.altelin.calendar

import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.altelin.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.garvevex.MainActivity
import com.garvevex.bridge.DataModule
import com.garvevex.manager.RNModuleManager
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarDialogsTest {
    private val now = Calendar.getInstance()
    private val y = now[Calendar.YEAR]
    /**
     * ym is this month in the form the dialog title shows, e.g. 2024-05; Calendar.MONTH counts
     * from 0, hence the + 1.
     */
    private val ym = "%d-%02d".format(y, now[Calendar.MONTH] + 1)
    /**
     * Holds the last value a Promise resolved; a rejection leaves it unchanged.
     */
    private var got: Any? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(date: Boolean, vararg kv: Pair<String, String>): Dialog {
        // The activity is set up first so that RNModuleManager holds a DataModule for the next
        // line to find.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val data = RNModuleManager.getInstance().getModule(DataModule::class.java)
        val map = Arguments.createMap().apply { kv.forEach { putString(it.first, it.second) } }
        val p = object : Promise {
            override fun resolve(value: Any?) { got = value }
            override fun reject(message: String?) {}
        }
        if (date) data.selectDate(map, p) else data.selectCalendarData(map, p)
        // Idling runs the main-thread work the call queued before the newest dialog is read.
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * kv is added after the defaults, so a test can replace any of them; by default the span runs
     * from last year through next year.
     */
    private fun cal(vararg kv: Pair<String, String>) =
        open(false, "format" to "yyyy-MM-dd", "startYear" to "${y - 1}", "endYear" to "${y + 1}", *kv) as CalendarSelectDialog

    private fun CalendarSelectDialog.tap(day: Int) {
        val vp = findViewById<ViewPager2>(R.id.view_pager)
        // The pager's first child is its inner RecyclerView, and the holder at currentItem is the
        // month now shown.
        val page = (vp.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(vp.currentItem)!!.itemView
        val days = page.findViewById<RecyclerView>(R.id.recycler_view_day)
        // The cell is found by its day text; a day that is not on the page gives -1, and the !!
        // below then fails the test.
        val pos = (days.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as MonthBean.DayBean).day == "$day" }
        days.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    private fun CalendarSelectDialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Gives yyyyMMdd for day d of this month: with ym 2024-05, stamp(3) is 20240503.
     */
    private fun stamp(d: Int) = "${ym.replace("-", "")}%02d".format(d).toLong()
    private fun sel(d: CalendarSelectDialog) = listOf(d.calendarBuilder.checkStartDay, d.calendarBuilder.checkEndDay)
    private fun result() = (got as ReadableMap).let { listOf(it.getString("startDate"), it.getString("endDate")) }

    @Test
    fun selectDatePicksTimeAndFormatGivesColumns() {
        // Five columns keyed 0 to 4, year through minute, open on defaultTime; the month column
        // counts from 1, so February is 2.
        val d = open(true, "format" to "yyyy-MM-dd HH:mm", "defaultTime" to "2024-02-10 08:30", "title" to "T") as CardDatePickerDialog
        assertEquals(true, d.isShowing)
        assertEquals(listOf(0, 1, 2, 3, 4), d.pickers.keys.toList())
        assertEquals("T", d.titleView.text)
        assertEquals(listOf(2024, 2, 10, 8, 30), d.pickers.values.map { it.value })
        // 2024 is a leap year, so 29 February stays valid and the result is formatted with format.
        d.pickers[2]!!.value = 29
        d.pickers[3]!!.value = 17
        d.pickers[4]!!.value = 5
        d.confirmView.performClick()
        assertEquals("2024-02-29 17:05", got)
        assertEquals(listOf(0, 1, 2), (open(true, "format" to "yyyy-MM-dd") as CardDatePickerDialog).pickers.keys.toList())
        // A time-only pattern gives columns 3 to 5, hour through second; confirming without
        // changes returns defaultTime.
        val t = open(true, "format" to "HH:mm:ss", "defaultTime" to "08:30:15") as CardDatePickerDialog
        assertEquals(listOf(3, 4, 5), t.pickers.keys.toList())
        t.confirmView.performClick()
        assertEquals("08:30:15", got)
    }

    @Test
    fun selectCalendarRangeAndTapRules() {
        val d = cal()
        assertEquals(true, d.isShowing)
        // The pager starts at January of last year, so this month is page 12 plus the 0-based
        // month, e.g. 16 in May.
        assertEquals(12 + now[Calendar.MONTH], d.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(ym, d.findViewById<android.widget.TextView>(R.id.tv_month_title).text)
        d.tap(10)
        // A second tap earlier than the first becomes the start, and the first tap becomes the
        // end.
        d.tap(3)
        assertEquals(listOf(stamp(3), stamp(10)), sel(d))
        // With both ends set, another tap starts a new range and puts its end back to 0.
        d.tap(20)
        assertEquals(listOf(stamp(20), 0L), sel(d))
        d.tap(25)
        // Confirm resolves both ends formatted with format and closes the dialog.
        d.click(R.id.btn_confirm)
        assertEquals(listOf("$ym-20", "$ym-25"), result())
        assertEquals(false, d.isShowing)
        // Without multipleSelection, each tap replaces the start and the end stays 0.
        val s = cal("multipleSelection" to "false")
        s.tap(5)
        s.tap(9)
        assertEquals(listOf(stamp(9), 0L), sel(s))
        // Reset clears both ends, so confirming afterwards resolves two empty strings.
        s.click(R.id.btn_reset)
        assertEquals(listOf(0L, 0L), sel(s))
        s.click(R.id.btn_confirm)
        assertEquals(listOf("", ""), result())
    }

    @Test
    fun limitsRefuseDaysAndIsExceedNowTime() {
        val d = cal("limitStartDay" to "${stamp(5)}", "limitEndDay" to "${stamp(20)}")
        // Days outside the limits only show a toast naming the limit, and select nothing.
        d.tap(3)
        assertEquals("所选时间不能小于${stamp(5)}", ShadowToast.getTextOfLatestToast())
        d.tap(25)
        assertEquals("所选时间不能大于${stamp(20)}", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0L, 0L), sel(d))
        // The limits are inclusive: day 5 itself is accepted.
        d.tap(5)
        assertEquals(stamp(5), d.calendarBuilder.checkStartDay)
        // isExceedNowTime 0 puts today in place of the far-off end limit.
        val e = cal("limitEndDay" to "20991231", "isExceedNowTime" to "0")
        assertEquals(stamp(now[Calendar.DATE]), e.calendarBuilder.limitEndDay)
    }

    @Test
    fun builderMonthsAndPageIndex() {
        val b = CalendarSelectBuilder()
        val feb24 = b.getMonthDaysDate(2024, 2)
        // 1 February 2024 is a Thursday and gets 4 blank cells, so weeks start on Sunday and day 1
        // sits at index 4.
        assertEquals(listOf(4, 29), listOf(feb24.count { it.type == MonthBean.DayType.INVALID }, feb24.count { it.type == MonthBean.DayType.VALID }))
        assertEquals("1", feb24[4].day)
        val feb23 = b.getMonthDaysDate(2023, 2)
        // 1 February 2023 is a Wednesday, giving 3 blank cells before 28 days.
        assertEquals(listOf(3, 28), listOf(feb23.count { it.type == MonthBean.DayType.INVALID }, feb23.count { it.type == MonthBean.DayType.VALID }))
        b.startYear = y - 2; b.startMonth = 11; b.endYear = y; b.endMonth = 12
        // November and December of y-2 plus 24 more months make 26 pages; this month is page 2 +
        // 12 + the 0-based month.
        assertEquals(26, b.getCalendarData()!!.size)
        assertEquals(14 + now[Calendar.MONTH], b.nowDatePageIndx)
        b.startYear = 2023; b.endYear = 2024; b.endMonth = 2
        // startMonth stays 11 from above; month strings carry no leading zero, so February is "2".
        assertEquals(listOf("2023" to "11", "2024" to "2"), b.getCalendarData()!!.let { listOf(it.first(), it.last()) }.map { it.year to it.month })
    }
}
