/*
 * Lists the three states a task can be in; new tasks default to ACTIVE.
 */
package com.ralmeria.planner.domain

enum class TaskStatus { ACTIVE, WAITING, DONE }
