package com.taldavel.dates

import java.io.Serializable
import java.util.Calendar

/**
 * Captures a duration in time. A wrapper for a Calendar instance.
 */
class Duration : Serializable {

    /**
     * The epoch milliseconds of this calendar are the duration's length, so 0 is the epoch itself.
     */
    protected val c: Calendar

    /**
     * Construct a duration with a number of milliseconds.
     *
     * @param time duration milliseconds
     */
    @JvmOverloads
    constructor(time: Long = 0) {
        c = calendarWithTime(time)
    }


    operator fun plus(o: Duration): Duration {
        return (this.c + o.c)
    }

    operator fun minus(o: Duration): Duration {
        return (this.c - o.c)
    }

    operator fun compareTo(o: Duration): Int {
        return this.c.timeInMillis.compareTo(o.c.timeInMillis)
    }

    fun max(o: Duration): Duration {
        return if (this <= o) o else this
    }

    override fun toString(): String {
        return toString("H'h'mm")
    }

    /**
     * Formatting happens in UTC so the length does not move with the default zone. With "H'h'mm",
     * 90 minutes gives "1h30".
     */
    fun toString(format: String): String {
        return c.toString(format, timeZoneId = "UTC")
    }

    /**
     * The calendar representing this duration in time
     * @return the calendar instance
     */
    val calendar: Calendar
        get() = c

    /**
     * These add methods mutate this instance, and the calendar getter exposes the same instance.
     */
    fun addSeconds(s: Int): Duration {
        c.addSeconds(s)
        return this
    }

    fun addMinutes(m: Int): Duration {
        c.addMinutes(m)
        return this
    }

    fun addHours(m: Int): Duration {
        c.addHours(m)
        return this
    }

    fun addDays(m: Int): Duration {
        c.addDays(m)
        return this
    }

    fun addWeeks(m: Int): Duration {
        c.addWeeks(m)
        return this
    }

    /**
     * The duration represented in milliseconds
     * @return the bounded milliesconds
     */
    val millis: Int
        get() = c.timeInMillis.toInt()
}
