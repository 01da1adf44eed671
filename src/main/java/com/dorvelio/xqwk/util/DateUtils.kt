/*
 * Builds and parses date strings with SimpleDateFormat and produces two picker lists: eight day
 * labels starting today, and 48 half-hour time labels. getNextWeekDates uses addDays for the date
 * part and getWeekDay for the Chinese weekday name. It passes today's date to getWeekDay in the
 * "yyyy年MM月dd日" form that getWeekDay parses.
 */
package com.dorvelio.xqwk.util

import android.annotation.SuppressLint
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object DateUtils {
    fun addDays(date: Date, num: Int): Date {
        val startDT = GregorianCalendar()
        startDT.setTime(date)
        // Relies on the calendar's lenient default, so overflowing days roll into the next month:
        // Jan 30 plus 3 gives Feb 2. A negative num moves backwards.
        startDT.set(GregorianCalendar.DATE, startDT.get(GregorianCalendar.DATE) + num)
        return startDT.getTime()
    }

    fun formatDate(date: Date, format: String): String {
        var sDate: String = ""
        try {
            val sdf: SimpleDateFormat = SimpleDateFormat(format)
            sDate = sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sDate
    }

    fun parseDate(param: String?, format: String): Date? {
        // Null, blank or unparseable input all return null.
        if (param == null || param.trim().equals("")) {
            return null
        }
        val sdf = SimpleDateFormat(format)

        try {

            return sdf.parse(param)

        } catch (e: ParseException) {

            return null

        }
    }


    @SuppressLint("SimpleDateFormat")
    fun getWeekDay(param: String, i: Int): String {
        var day_of_week = ""
        try {
            // param must be "yyyy年MM月dd日", as getNextWeekDates passes it, whatever the
            // device's locale. Any parse failure returns "".
            val pdtFormat = SimpleDateFormat("yyyy年MM月dd日")
            val date = pdtFormat.parse(param)
            val sdtFormat = SimpleDateFormat("yyyy-MM-dd")

            //分解日期
            val c = Calendar.getInstance()
            // Formatting and reparsing through "yyyy-MM-dd" pins the time to midnight before the i
            // days are added.
            c.time = sdtFormat.parse(sdtFormat.format(date))
            c.add(Calendar.DAY_OF_MONTH, i);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 makes Sunday 0.
            when (c.get(Calendar.DAY_OF_WEEK) - 1) {
                0 -> day_of_week = "星期日"
                1 -> day_of_week = "星期一"
                2 -> day_of_week = "星期二"
                3 -> day_of_week = "星期三"
                4 -> day_of_week = "星期四"
                5 -> day_of_week = "星期五"
                6 -> day_of_week = "星期六"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return day_of_week
    }

    fun gainCurrentDate(): Date {
        return Date()
    }
    fun getNextWeekDates(): List<String> {
        val dates = mutableListOf<String>()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The first entry is labelled 今天 instead of a weekday. Then i = 1..7 adds the following
        // seven days, giving 8 entries in all.
        dates.add("${dateFormat.format(gainCurrentDate())} 今天")

        // 生成接下来7天的日期字符串，格式为 "yyyy-MM-dd 星期X"
        for (i in 1 until 8) {
            val date = addDays(gainCurrentDate(), i)
            val dateFormat1 = SimpleDateFormat("yyyy年MM月dd日")

            val dateText = dateFormat.format (date)
            val cuttime=dateFormat1.format (gainCurrentDate())
            dates.add("$dateText ${getWeekDay(cuttime,i)}")
        }

        return dates
    }
    fun getTimeSlots(): List<String> {
        val times = mutableListOf<String>()
        // Hours 0 to 9 are listed as padded strings so every slot has two-digit hours; the 10..23
        // loop needs no padding. Together the loops give 48 slots, from 00:00 to 23:30.
        val hours = listOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09")
        val minutes = listOf("00", "30")

        // 生成从 00:00 到 09:30 的时间点
        for (hour in hours) {
            for (minute in minutes) {
                times.add("$hour:$minute")
            }
        }

        // 生成从 10:00 到 23:30 的时间点
        for (hour in 10..23) {
            for (minute in minutes) {
                times.add("$hour:$minute")
            }
        }

        return times
    }
}
