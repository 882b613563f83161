/*
 * Extension helpers for java.util.Calendar and Date cover four jobs: comparing by calendar day or
 * by exact instant, shifting fields in place, building calendars from the clock, and formatting or
 * parsing through SimpleDateFormat. Each Date variant copies both dates into default-zone
 * calendars from Calendar.getInstance and hands off to its Calendar counterpart. The add helpers
 * change the receiver and return it for chaining, while startOfDay, startOfWeek and the Duration
 * operators work on a copy. Duration wraps a calendar whose millisecond instant is the length, and
 * the operators here read and build it through that instant.
 */
package com.taldavel.dates

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Today is judged against dateNow(), so both sides use the default time zone.
 */
fun Date.isToday(): Boolean {
    return isSameDay(dateNow())
}


fun Calendar.isToday(): Boolean {
    return isSameDay(now())
}

/**
 * The result depends only on era, year and day of year, never on time of day, so 23:59 and 00:01
 * of the next day give false.
 */
fun Date.isSameDay(date2: Date): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.time = this

    val cal2 = Calendar.getInstance()
    cal2.time = date2

    return cal1.isSameDay(cal2)
}

fun Calendar.isSameDay(cal2: Calendar): Boolean {
    // ERA is compared because GregorianCalendar counts YEAR within each era.
    return get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
            get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isNotSameDay(cal2: Calendar): Boolean {
    return !isSameDay(cal2)
}


fun Date.isBeforeDay(date2: Date): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.time = this

    val cal2 = Calendar.getInstance()
    cal2.time = date2

    return cal1.isBeforeDay(cal2)
}

/**
 * The fields are compared in order: era, then year, then day of year, and an equal day gives
 * false. For example, 31 Dec 2023 against 1 Jan 2024 is decided by the year (2023 < 2024) and
 * gives true, though day 365 > 1.
 */
fun Calendar.isBeforeDay(cal2: Calendar): Boolean {
    return when {
        get(Calendar.ERA) < cal2.get(Calendar.ERA) -> true
        get(Calendar.ERA) > cal2.get(Calendar.ERA) -> false
        get(Calendar.YEAR) < cal2.get(Calendar.YEAR) -> true
        get(Calendar.YEAR) > cal2.get(Calendar.YEAR) -> false
        get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR) -> true
        else -> false
    }
}

fun Calendar.isBeforeNow(): Boolean {
    return isBeforeDay(now())
}

fun Date.isAfterDay(date2: Date): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.time = this

    val cal2 = Calendar.getInstance()
    cal2.time = date2

    return cal1.isAfterDay(cal2)
}

/**
 * This mirrors isBeforeDay, and the <= makes the same day give false.
 */
fun Calendar.isAfterDay(cal2: Calendar): Boolean {
    return when {
        get(Calendar.ERA) < cal2.get(Calendar.ERA) -> false
        get(Calendar.ERA) > cal2.get(Calendar.ERA) -> true
        get(Calendar.YEAR) < cal2.get(Calendar.YEAR) -> false
        get(Calendar.YEAR) > cal2.get(Calendar.YEAR) -> true
        get(Calendar.DAY_OF_YEAR) <= cal2.get(Calendar.DAY_OF_YEAR) -> false
        else -> true
    }
}

fun Calendar.isAfterNow(): Boolean {
    return isAfterDay(now())
}

/**
 * This compares exact instants, so two times on the same day can differ here while isAfterDay
 * gives false.
 */
fun Calendar.isAfter(cal2: Calendar): Boolean {
    return timeInMillis > cal2.timeInMillis
}

fun Calendar.isBefore(cal2: Calendar): Boolean {
    return timeInMillis < cal2.timeInMillis
}

/**
 * The result is cal2 minus the receiver, cut toward zero to whole 24-hour blocks: 36 hours gives
 * 1, and -36 hours gives -1.
 */
fun Calendar.daysBetween(cal2: Calendar): Long {
    val diff = cal2.timeInMillis - timeInMillis
    return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
}



/**
 * Calendar.add carries overflow into larger fields, so adding 90 minutes to 10:45 gives 12:15.
 */
fun Calendar.addMillis(millis: Int): Calendar {
    add(Calendar.MILLISECOND, millis)
    return this
}

fun Calendar.addSeconds(seconds: Int): Calendar {
    add(Calendar.SECOND, seconds)
    return this
}

fun Calendar.addMinutes(minutes: Int): Calendar {
    add(Calendar.MINUTE, minutes)
    return this
}

fun Calendar.addHours(hours: Int): Calendar {
    add(Calendar.HOUR, hours)
    return this
}

fun Calendar.addDays(days: Int): Calendar {
    // Adding to DAY_OF_YEAR rolls into the next year, so 31 Dec plus 1 becomes 1 Jan.
    add(Calendar.DAY_OF_YEAR, days)
    return this
}

fun Calendar.addWeeks(weeks: Int): Calendar {
    add(Calendar.WEEK_OF_YEAR, weeks)
    return this
}

fun Calendar.addYears(years: Int): Calendar {
    add(Calendar.YEAR, years)
    return this
}

/*
 * Calendar Creation
 */

fun now(): Calendar {
    // Each call gives a new calendar in the default zone and locale, so callers may change it
    // freely.
    return Calendar.getInstance()
}

/**
 * The local wall-clock fields are copied into a UTC calendar. Local 14:30 at UTC+2 becomes 14:30
 * UTC, two hours after the real instant. MILLISECOND keeps the value read by utcNow.
 */
fun localNow(): Calendar {
    val c = utcNow()
    val c2 = now()
    c.set(c2[Calendar.YEAR], c2[Calendar.MONTH], c2[Calendar.DAY_OF_MONTH], c2[Calendar.HOUR_OF_DAY],
            c2[Calendar.MINUTE], c2[Calendar.SECOND])
    return c
}

fun utcNow(): Calendar {
    val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    return c
}

fun dateNow(): Date {
    return now().time
}

fun millisNow(): Long {
    return now().timeInMillis
}

/**
 * The calendar starts from now() for its default zone, and then its instant is replaced.
 */
fun calendarWithTime(millis: Long): Calendar {
    val cal = now()
    cal.timeInMillis = millis
    return cal
}

/**
 * Same as calendarWithTime(millis), called on the millis: lastModified.calendarWithTime().
 */
@JvmName("calendarWithTimeOf")
fun Long.calendarWithTime(): Calendar = calendarWithTime(this)

fun calendarWithDate(date: Date): Calendar {
    val cal = now()
    cal.time = date
    return cal
}

/*
 * String/Date Parsing
 */

fun Calendar.toString(pattern: String, locale: Locale = Locale.getDefault(Locale.Category.FORMAT), timeZoneId: String? = null): String {
    return time.toString(pattern, locale, timeZoneId)
}

/**
 * Calendar.toString called as a plain function: toString(calendar, pattern, Locale.US, "GMT").
 */
@JvmName("calendarToString")
fun toString(calendar: Calendar, pattern: String, locale: Locale = Locale.getDefault(Locale.Category.FORMAT), timeZoneId: String? = null): String =
        calendar.toString(pattern, locale, timeZoneId)

/**
 * A new SimpleDateFormat is built on each call, and a null timeZoneId leaves the formatter in the
 * default zone.
 */
fun Date.toString(format: String, locale: Locale = Locale.getDefault(Locale.Category.FORMAT), timeZoneId: String? = null): String {
    val sdf = SimpleDateFormat(format, locale)
    if (timeZoneId != null) {
        sdf.timeZone = TimeZone.getTimeZone(timeZoneId)
    }
    return sdf.format(this)
}

/**
 * SimpleDateFormat is lenient by default and throws ParseException when no leading part of the
 * string matches.
 */
fun String.parseDate(format: String, locale: Locale = Locale.getDefault(Locale.Category.FORMAT)): Date {
    val sdf = SimpleDateFormat(format, locale)
    return sdf.parse(this)
}

fun String.parseCalendar(format: String, locale: Locale = Locale.getDefault(Locale.Category.FORMAT)): Calendar {
    val c = Calendar.getInstance()
    c.time = parseDate(format, locale)
    return c
}

/**
 * Try to parse the string as multiple formats
 * @throws Exception if none are found
 * @return the calendar
 */
fun String.parseCalendar(vararg formats: String): Calendar {
    // Formats are tried in the given order and the first one that parses wins. With no formats,
    // the exception is thrown at once.
    formats.forEach {
        try {
            return parseCalendar(it, Locale.getDefault(Locale.Category.FORMAT))
        } catch (e: Exception) {
            // try the next format
        }
    }
    throw Exception("Couldn't parse string $this as any of ${formats.joinToString(", ")}")
}


/*
 * Week Calculations
 */

fun startOfCurrentWeek(): Calendar {
    return now().startOfWeek()
}

/**
 * The copy comes from now(), so firstDayOfWeek follows the default locale, not the receiver's.
 */
fun Calendar.startOfWeek(): Calendar {
    val c = startOfDay()
    c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
    return c
}

/**
 * The receiver is left unchanged, and only the copy is moved to midnight.
 */
fun Calendar.startOfDay(): Calendar {
    val c = this.copy()
    c.set(Calendar.HOUR_OF_DAY, 0)
    c.clear(Calendar.MINUTE)
    c.clear(Calendar.SECOND)
    c.clear(Calendar.MILLISECOND)
    return c
}

/**
 * Copy the calendar to another
 * @return the new calendar
 */
fun Calendar.copy(): Calendar {
    // Only the instant is copied; the time zone and week rules come from Calendar.getInstance.
    return calendarWithDate(this.time)
}

/*
 * Operators
 */

operator fun Calendar.minus(other: Calendar): Duration {
    // The Duration holds the signed millisecond gap, negative when other is later.
    return Duration(this.timeInMillis - other.timeInMillis)
}

operator fun Calendar.plus(other: Calendar): Duration {
    return Duration(this.timeInMillis + other.timeInMillis)
}

/**
 * Duration.calendar's instant is its length in milliseconds, so the result is a copy shifted by
 * that many milliseconds.
 */
operator fun Calendar.plus(duration: Duration): Calendar {
    val c = copy()
    c.timeInMillis += duration.calendar.timeInMillis
    return c
}

operator fun Calendar.minus(duration: Duration): Calendar {
    val c = copy()
    c.timeInMillis -= duration.calendar.timeInMillis
    return c
}

/**
 * The sign follows this minus another in milliseconds.
 */
operator fun Calendar.compareTo(another: Calendar): Int {
    val diff = this - another
    return diff.millis
}

/*
 * Calendar Properties
 */

fun Calendar.getDayOfWeek(): Int {
    // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this gives Sunday 0 through
    // Saturday 6.
    return get(Calendar.DAY_OF_WEEK) - 1
}

var Calendar.hourOfDay: Int
    get() {
        return get(Calendar.HOUR_OF_DAY)
    }
    set(h) {
        set(Calendar.HOUR_OF_DAY, h)
    }

var Calendar.minute: Int
    get() {
        return get(Calendar.MINUTE)
    }
    set(m) {
        set(Calendar.MINUTE, m)
    }

var Calendar.dayOfMonth: Int
    get() {
        return get(Calendar.DAY_OF_MONTH)
    }
    set(m) {
        set(Calendar.DAY_OF_MONTH, m)
    }

/**
 * Like hourOfDay, this reads and writes HOUR_OF_DAY, from 0 to 23.
 */
var Calendar.hour: Int
    get() {
        return get(Calendar.HOUR_OF_DAY)
    }
    set(m) {
        set(Calendar.HOUR_OF_DAY, m)
    }

/**
 * Calendar.MONTH is zero-based, so January is 0.
 */
var Calendar.month: Int
    get() {
        return get(Calendar.MONTH)
    }
    set(m) {
        set(Calendar.MONTH, m)
    }

fun Calendar.yearsBetween(another: Calendar): Int {
    // Counted from the earlier date: a year is whole once its month and day are reached again.
    val (earlier, later) = if (this.before(another)) Pair(this, another) else Pair(another, this)
    // Start with the year difference, then take one off if the later date has not reached the
    // earlier month and day. For example, 10 Mar 2020 to 9 Mar 2024 gives 4, and since 10 > 9 it
    // becomes 3.
    var diff = (later.get(Calendar.YEAR) - earlier.get(Calendar.YEAR)).toInt()
    if (earlier.get(Calendar.MONTH) > later.get(Calendar.MONTH) ||
            earlier.get(Calendar.MONTH) == later.get(Calendar.MONTH) && earlier.get(Calendar.DATE) > later.get(Calendar.DATE)) {
        diff--
    }
    return Math.abs(diff)
}
