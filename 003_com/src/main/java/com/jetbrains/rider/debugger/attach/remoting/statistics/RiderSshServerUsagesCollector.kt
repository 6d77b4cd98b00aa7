/*
 * Counts two SSH server actions, looking up the download link and using server credentials, as
 * events without fields in the statistics group that getGroup returns.
 */
package com.jetbrains.rider.debugger.attach.remoting.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object RiderSshServerUsagesCollector : CounterUsagesCollector() {

  /**
   * Version 1 group that holds both events.
   */
  private val GROUP = EventLogGroup("rider.ssh.server.usages", 1)

  private val LOOKUP_SSH_SERVER_LINK = GROUP.registerEvent("ssh.server.lookup.download.link")
  private val USE_SERVER_CREDENTIALS = GROUP.registerEvent("ssh.server.use.of.credentials")

  fun logLookupSshServerLink() = LOOKUP_SSH_SERVER_LINK.log()
  fun logUseServerCredentials() = USE_SERVER_CREDENTIALS.log()

  override fun getGroup(): EventLogGroup = GROUP
}
