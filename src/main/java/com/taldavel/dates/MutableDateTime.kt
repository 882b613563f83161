/*
 * Wraps one mutable java.util.Calendar and lets callers compare instants, add seconds, read
 * calendar fields and format or parse times. Most operations call Calendar and String extension
 * functions rather than Calendar's own methods. The object changes in place: addSeconds and
 * setDate alter the wrapped calendar, and copy() is how to get a separate instance.
 */
package com.taldavel.dates

import java.io.Serializable
import java.text.ParseException
import java.util.Calendar

class MutableDateTime : Serializable {
    private val calendar: Calendar
    val millis: Long
        get() = calendar.timeInMillis

    constructor() {
        calendar = Calendar.getInstance()
    }

    /**
     * The given Calendar is stored by reference, so later changes made through either handle show
     * up in both.
     */
    constructor(calendar: Calendar) {
        this.calendar = calendar
    }


    constructor(millis: Long) {
        this.calendar = Calendar.getInstance().apply { timeInMillis = millis }
    }

    fun isAfter(m2: MutableDateTime): Boolean {
        return this.calendar.isAfter(m2.calendar)
    }

    fun isBefore(m2: MutableDateTime): Boolean {
        return this.calendar.isBefore(m2.calendar)
    }

    /**
     * Changes this instance in place and returns it so calls can chain; call copy() first to keep
     * the earlier time.
     */
    fun addSeconds(seconds: Int): MutableDateTime {
        this.calendar.addSeconds(seconds)
        return this
    }

    /**
     * Builds a new instance from the current instant's Date rather than handing over this calendar
     * object.
     */
    fun copy(): MutableDateTime {
        val time = this.calendar.time
        return MutableDateTime(calendarWithDate(time))
    }

    fun setDate(date: Long) {
        calendar.timeInMillis = date
    }

    /**
     * DAY_OF_YEAR counts from 1, so January 1 gives 1.
     */
    fun dayOfYear(): Int {
        return calendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Uses the 24-hour field, 0 to 23; 3 PM gives 15.
     */
    fun hourOfDay(): Int {
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    fun daysBetween(date2: MutableDateTime): Long {
        return this.calendar.daysBetween(date2.calendar)
    }

    override fun toString(): String {
        return this.calendar.toString("yyyy/MM/dd HH:mm:ss")
    }

    companion object {
        @Throws(ParseException::class)
        fun fromString(data: String, format: String): MutableDateTime {
            val d = data.parseDate(format)
            return MutableDateTime(calendarWithDate(d))
        }

        fun now(): MutableDateTime {
            val instance = Calendar.getInstance()
            return MutableDateTime(instance)
        }
    }
}
