/*
 * Lists the run states a timer can be in.
 */
package com.ralmeria.planner.ui.timer

enum class TimerRunState {
    RUNNING,
    PAUSED,
    FINISHED_EARLY,
    FINISHED_ON_TIME,
    OVERTIME
}
