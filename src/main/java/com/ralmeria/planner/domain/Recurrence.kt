/*
 * Expands a recurrence rule into its dates within an inclusive range by stepping one day at a time
 * and keeping each day the rule's variant accepts. Results come out in ascending order.
 */
package com.ralmeria.planner.domain

import java.time.DayOfWeek
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/**
 * Expands a [RecurrenceRule] into the concrete dates that fall in [rangeStart]..[rangeEndInclusive].
 * Yearly uses month + day-of-month.
 */
public fun RecurrenceRule.occurrencesIn(rangeStart: LocalDate, rangeEndInclusive: LocalDate): List<LocalDate> {
    // An inverted range throws IllegalArgumentException rather than yielding an empty list.
    require(rangeStart <= rangeEndInclusive) { "rangeStart must be <= rangeEndInclusive" }
    val result = ArrayList<LocalDate>()
    var date = rangeStart
    while (date <= rangeEndInclusive) {
        val matches = when (this) {
            is RecurrenceRule.Daily -> true
            is RecurrenceRule.Weekdays -> date.dayOfWeek !in setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
            is RecurrenceRule.SelectedDays -> date.dayOfWeek in days
            // Weeks are counted from 1970-01-01, so every range agrees on which weeks are on.
            is RecurrenceRule.Weekly -> date.dayOfWeek == dayOfWeek && Math.floorDiv(date.toEpochDays(), 7) % intervalWeeks == 0
            is RecurrenceRule.Monthly -> date.dayOfMonth == dayOfMonth
            is RecurrenceRule.Yearly -> date.monthNumber == month && date.dayOfMonth == dayOfMonth
            is RecurrenceRule.Custom -> date in dates
        }
        if (matches) result += date
        date = date.plus(1, DateTimeUnit.DAY)
    }
    return result
}
