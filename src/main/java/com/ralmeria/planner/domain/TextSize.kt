/*
 * Lists four text sizes; ordinals follow declaration order, smallest first.
 */
package com.ralmeria.planner.domain

enum class TextSize { SMALL, NORMAL, LARGE, EXTRA_LARGE }
