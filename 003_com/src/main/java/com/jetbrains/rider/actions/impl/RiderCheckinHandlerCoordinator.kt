package com.jetbrains.rider.actions.impl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.openapi.vcs.changes.CommitContext

internal val logger: Logger = Logger.getInstance("com.jetbrains.rider.actions.impl")

/**
 * Lets the commit checks of one commit agree on the backend cleanup: a cleanup profile chosen for
 * the commit is run instead of the plain reformat, and a rearrange is needed only when no such
 * profile runs.
 */
object RiderCheckinHandlerCoordinator {
  val CUSTOM_PROFILES: Key<List<String>> = Key.create("rider.checkin.custom.cleanup.profiles")

  fun getCustomCheckinProfiles(commitContext: CommitContext): List<String> = commitContext.getUserData(CUSTOM_PROFILES) ?: emptyList()

  fun isRearrangeRequired(commitContext: CommitContext): Boolean = getCustomCheckinProfiles(commitContext).isEmpty()
}
