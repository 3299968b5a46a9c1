/*
 * Closed set of icon choices, one per kind of category.
 */
package com.ralmeria.planner.domain

/**
 * Icon identifier for a category.
 */
public enum class CategoryIcon {
    SCHOOL,
    WORK,
    MEDICAL,
    PERSONAL,
    BUSINESS,
    HOME,
    SOCIAL,
    OTHER,
}
