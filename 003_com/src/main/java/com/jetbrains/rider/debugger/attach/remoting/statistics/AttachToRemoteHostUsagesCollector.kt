/*
 * Records remote-host attach outcomes as counter events in the IDE's feature usage statistics log.
 * Each public log function emits one registered event and stores the given class in its "type"
 * field.
 */
package com.jetbrains.rider.debugger.attach.remoting.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object AttachToRemoteHostUsagesCollector : CounterUsagesCollector() {

    /**
     * The group id uses version 2. All five events below are registered in this group, and
     * getGroup hands it to the statistics framework.
     */
    private val GROUP = EventLogGroup("rider.attachToRemoteHost", 2)

    private val ATTACH_TO_HOST_TRY = GROUP.registerEvent("remote.attach.try", EventFields.Class("type"))
    private val ATTACH_TO_HOST_SUCCESS = GROUP.registerEvent("remote.attach.success", EventFields.Class("type"))
    private val ATTACH_TO_HOST_AUTH_FAILED = GROUP.registerEvent("remote.attach.auth.failed", EventFields.Class("type"))
    private val ATTACH_TO_HOST_ERROR = GROUP.registerEvent("remote.attach.error", EventFields.Class("type"))
    private val ATTACH_TO_HOST_UPLOAD_DEBUG_TOOLS = GROUP.registerEvent("remote.attach.upload.debugger.tools", EventFields.Class("type"))

    fun logTryToAttachToRemoteHost(clazz: Class<*>) = ATTACH_TO_HOST_TRY.log(clazz)
    fun logAttachToRemoteHostSucceeded(clazz: Class<*>) = ATTACH_TO_HOST_SUCCESS.log(clazz)
    /**
     * Logs the "remote.attach.error" event. Authentication failures use the separate auth.failed
     * event instead.
     */
    fun logAttachToRemoteHostFailed(clazz: Class<*>) = ATTACH_TO_HOST_ERROR.log(clazz)
    fun logAttachToRemoteHostAuthFailed(clazz: Class<*>) = ATTACH_TO_HOST_AUTH_FAILED.log(clazz)
    /**
     * Logs the "remote.attach.upload.debugger.tools" event for the given class.
     */
    fun logAttachToRemoteHostNoToolsLoaded(clazz: Class<*>) = ATTACH_TO_HOST_UPLOAD_DEBUG_TOOLS.log(clazz)

    override fun getGroup(): EventLogGroup = GROUP
}
