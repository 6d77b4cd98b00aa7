// Stand-in for the platform's split-mode action behaviours: where an action runs, as its class declares.
package com.intellij.openapi.actionSystem.remoting

import com.intellij.openapi.actionSystem.AnAction

enum class ActionRemoteBehavior { FrontendOnly, FrontendThenBackend, BackendOnly, Disabled, Duplicated }

/** An action that says where it runs. */
interface ActionRemoteBehaviorSpecification {
  fun getBehavior(): ActionRemoteBehavior?

  interface Frontend : ActionRemoteBehaviorSpecification { override fun getBehavior() = ActionRemoteBehavior.FrontendOnly }
  interface BackendOnly : ActionRemoteBehaviorSpecification { override fun getBehavior() = ActionRemoteBehavior.BackendOnly }

  companion object {
    /** The behaviour the action declares; an action that declares none is duplicated on both sides. */
    @JvmStatic fun getActionBehavior(action: AnAction): ActionRemoteBehavior =
      (action as? ActionRemoteBehaviorSpecification)?.getBehavior() ?: ActionRemoteBehavior.Duplicated
  }
}
