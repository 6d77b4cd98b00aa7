package com.jetbrains.rider.actions.impl

import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory

/** Makes the reformat commit check of each commit (in the place of the platform's). */
class RiderReformatCheckinHandlerFactory : CheckinHandlerFactory() {
  override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler =
    RiderReformatCheckinHandler(panel, commitContext)
}

/** Makes the rearrange commit check of each commit (in the place of the platform's). */
class RiderRearrangeCheckinHandlerFactory : CheckinHandlerFactory() {
  override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler =
    RiderRearrangeCheckinHandler(panel, commitContext)
}
