/*
 * Declares a feature-usage counter group for Search Everywhere preview events and exposes one
 * logging function per event. Every event is registered on the group when the object initializes,
 * and getGroup hands that group to the statistics framework. Callers pass the project and,
 * depending on the event, the contributor class, a duration in milliseconds, or both.
 */
package com.jetbrains.rider.gotoType

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project

object RiderSearchEverywherePreviewCollector : CounterUsagesCollector() {
    /**
     * Each event below is registered under this group id and version 1.
     */
    private val GROUP = EventLogGroup("rider.searchEverywhere.preview", 1)

    /**
     * EventFields.Class records the contributor's class under the field name "contributor".
     */
    private val SCROLLED: EventId1<Class<*>> = GROUP.registerEvent(
            "scrolled",
            EventFields.Class("contributor"),
            "Preview scrolled")

    private val MOUSE_ENTERED: EventId1<Class<*>> = GROUP.registerEvent(
            "mouse.entered",
            EventFields.Class("contributor"),
            "Preview mouse entered")

    /**
     * This event carries only a duration, with no contributor field.
     */
    private val BACKEND_ASKED: EventId1<Long> = GROUP.registerEvent(
            "backend.asked",
            EventFields.DurationMs,
            "Preview calculated on the backend"
    )

    /**
     * The fields are declared as contributor and then duration, and logDataReady must pass its
     * values in that same order.
     */
    private val PREVIEW_DATA_READY: EventId2<Class<*>, Long> = GROUP.registerEvent(
            "data.ready",
            EventFields.Class("contributor"),
            EventFields.DurationMs,
            "Preview data ready"
    )


    fun logScrolled(project: Project, contributor: Class<*>) {
        SCROLLED.log(project, contributor)
    }

    fun logMouseEntered(project: Project, contributor: Class<*>) {
        MOUSE_ENTERED.log(project, contributor)
    }

    fun logBackendAsked(project: Project, durationMs: Long) {
        BACKEND_ASKED.log(project, durationMs)
    }

    fun logDataReady(project: Project, contributor: Class<*>, durationMs: Long) {
        PREVIEW_DATA_READY.log(project, contributor, durationMs)
    }

    override fun getGroup(): EventLogGroup = GROUP
}
