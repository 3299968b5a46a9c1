/*
 * Describes each kind of repeat schedule as one variant of a sealed class, where every variant is
 * immutable and carries a RecurrenceRuleId, so a `when` over a RecurrenceRule can cover every case
 * without an else branch.
 */
package com.ralmeria.planner.domain

import java.time.DayOfWeek
import kotlinx.datetime.LocalDate

sealed class RecurrenceRule {
    abstract val id: RecurrenceRuleId

    data class Daily(override val id: RecurrenceRuleId) : RecurrenceRule()

    /**
     * intervalWeeks defaults to 1 when omitted; dayOfWeek comes from java.time, while Custom dates
     * use kotlinx.datetime.
     */
    data class Weekly(
        override val id: RecurrenceRuleId,
        val intervalWeeks: Int = 1,
        val dayOfWeek: DayOfWeek
    ) : RecurrenceRule()

    data class Monthly(
        override val id: RecurrenceRuleId,
        val dayOfMonth: Int
    ) : RecurrenceRule()

    data class Yearly(
        override val id: RecurrenceRuleId,
        val month: Int,
        val dayOfMonth: Int
    ) : RecurrenceRule()

    data class Weekdays(override val id: RecurrenceRuleId) : RecurrenceRule()

    data class SelectedDays(
        override val id: RecurrenceRuleId,
        val days: Set<DayOfWeek>
    ) : RecurrenceRule()

    data class Custom(
        override val id: RecurrenceRuleId,
        val dates: List<LocalDate>
    ) : RecurrenceRule()
}
