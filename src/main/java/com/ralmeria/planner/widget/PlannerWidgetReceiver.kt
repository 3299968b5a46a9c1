/*
 * Routes the platform's app widget broadcasts to Glance, which draws the widget using a
 * PlannerWidget.
 */
package com.ralmeria.planner.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class PlannerWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = PlannerWidget()
}
