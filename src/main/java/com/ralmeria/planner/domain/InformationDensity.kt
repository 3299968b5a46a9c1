package com.ralmeria.planner.domain

/** How much the user wants the app to say. */
public enum class InformationDensity { SIMPLIFIED, NORMAL, DENSE }
