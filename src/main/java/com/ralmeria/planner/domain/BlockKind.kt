/*
 * Declares four block kinds, whose ordinals follow the order in which they are declared.
 */
package com.ralmeria.planner.domain

enum class BlockKind {
    FIXED,
    FLEXIBLE,
    TRANSITION,
    SLEEP,
}
