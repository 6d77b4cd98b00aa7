/*
 * Counts remote debug sessions by the runtime they used, as events without fields in the feature
 * usage statistics log. Each log function records one occurrence of its own event.
 */
package com.jetbrains.rider.debugger.attach.remoting.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object RemoteDebuggerRuntimeUploadCollector : CounterUsagesCollector() {

  /**
   * This is version 1 of the group, and the three events below are registered in it when the
   * object initializes.
   */
  private val GROUP = EventLogGroup("rider.remoting.runtime.upload", 1)

  private val REMOTE_DEBUGGING_WITH_RUNTIME_UPLOAD = GROUP.registerEvent("remote.debug.session.with.runtime.upload")
  private val UPLOAD_RUNTIME_WITH_USER_RUNTIME = GROUP.registerEvent("remote.debug.session.with.user.runtime")
  private val REMOTE_DEBUGGING_WITH_RIDER_RUNTIME = GROUP.registerEvent("remote.debug.session.with.rider.runtime")

  fun logRemoteDebuggerSessionWithRuntimeUpload() = REMOTE_DEBUGGING_WITH_RUNTIME_UPLOAD.log()
  /**
   * Records the "remote.debug.session.with.user.runtime" event.
   */
  fun logRemoteDebuggerSessionWithUserRuntime() = UPLOAD_RUNTIME_WITH_USER_RUNTIME.log()
  fun logRemoteDebuggerSessionWithRiderRuntime() = REMOTE_DEBUGGING_WITH_RIDER_RUNTIME.log()

  override fun getGroup(): EventLogGroup = GROUP
}
