/*
 * Plain holders for one calendar month and its day cells, with year, month and day kept as
 * strings.
 */
package com.altelin.calendar

/**
 * 日历中的一个月：年、月和该月显示的日期（含月初占位）
 */
class MonthBean(var year: String?, var month: String?, var days: MutableList<DayBean>) {

    /**
     * 一天；INVALID 为月初补位的空白格
     */
    class DayBean(var day: String, var type: DayType)

    enum class DayType { VALID, INVALID }
}
