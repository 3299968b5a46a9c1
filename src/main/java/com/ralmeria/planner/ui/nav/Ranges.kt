/*
 * The bounds of today, this week (Monday to Monday) and this month in the device's time zone, as
 * a start and an exclusive end.
 */
package com.ralmeria.planner.ui.nav

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

private fun rangeOf(start: LocalDate, length: DatePeriod): Pair<Instant, Instant> {
    val zone = TimeZone.currentSystemDefault()
    return start.atStartOfDayIn(zone) to start.plus(length).atStartOfDayIn(zone)
}

private fun today(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())

internal fun dayRange(): Pair<Instant, Instant> = rangeOf(today(), DatePeriod(days = 1))

internal fun weekRange(): Pair<Instant, Instant> {
    val today = today()
    return rangeOf(today.minus(DatePeriod(days = today.dayOfWeek.ordinal)), DatePeriod(days = 7))
}

internal fun monthRange(): Pair<Instant, Instant> {
    val today = today()
    return rangeOf(LocalDate(today.year, today.month, 1), DatePeriod(months = 1))
}
