package com.jetbrains.rider.environmentSetup

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object NetSdkInstallerStatisticsCollector : CounterUsagesCollector() {
    enum class Place { Auto, Manual }

    private val GROUP = EventLogGroup("rider.net.sdk.installer", 1)
    private val VERSION = EventFields.String("version")
    private val PLACE = EventFields.Enum("place", Place::class.java)
    private val PRERELEASE = EventFields.Boolean("allow_prerelease")

    private val STARTED = GROUP.registerEvent("installation.started", VERSION, PLACE, PRERELEASE)
    private val CANCELED = GROUP.registerEvent("installation.canceled", VERSION, EventFields.DurationMs)
    private val FAILED = GROUP.registerEvent("installation.failed", VERSION, EventFields.DurationMs)
    private val SUCCEEDED = GROUP.registerEvent("installation.succeeded", VERSION, EventFields.DurationMs)

    override fun getGroup(): EventLogGroup = GROUP

    fun installationStarted(version: String?, place: Place, allowPrerelease: Boolean?) = STARTED.log(version, place, allowPrerelease ?: false)
    fun installationCanceled(version: String?, durationMs: Long) = CANCELED.log(version, durationMs)
    fun installationFailed(version: String?, durationMs: Long) = FAILED.log(version, durationMs)
    fun installationSucceeded(version: String?, durationMs: Long) = SUCCEEDED.log(version, durationMs)
}
