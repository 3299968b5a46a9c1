/*
 * Closed set of reasons recorded when a task is missed.
 */
package com.ralmeria.planner.domain

/**
 * Why a task was missed.
 */
public enum class MissedReason {
    NO_TIME,
    WAITING_ON_SOMEONE,
    FORGOT,
    COULDNT_DO_IT,
    NO_LONGER_NEEDED,
    OTHER,
}
