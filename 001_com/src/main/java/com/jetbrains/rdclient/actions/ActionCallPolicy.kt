package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.actions.cwm.Deps
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.isConnected

class ActionCallStrategy(val kind: ActionCallStrategyKind) {
  val isFrontendInvolved: Boolean
    get() = kind == ActionCallStrategyKind.FrontendOnly || kind == ActionCallStrategyKind.FrontendFirst ||
            kind == ActionCallStrategyKind.BackendWithFrontendUpdate

  val isBackendInvolved: Boolean get() = kind != ActionCallStrategyKind.FrontendOnly

  override fun toString(): String = kind.toString()
}

/**
 * Decides how actions are called. Without a connected backend everything runs on the frontend;
 * with one, an action runs on the frontend first and the backend follows.
 */
open class ActionCallPolicy {
  open fun getActionCallStrategy(context: DataContext, actionId: String): ActionCallStrategy {
    val session = context.getFrontendAppSession()
    if (session == null || !session.isConnected.value) return ActionCallStrategy(ActionCallStrategyKind.FrontendOnly)
    return ActionCallStrategy(ActionCallStrategyKind.FrontendFirst)
  }

  companion object {
    fun getInstance(): ActionCallPolicy = service()
  }
}

fun replaceActionCopyPresentation(actionId: String, action: AnAction, registrar: Deps.ActionRegistrar) {
  registrar.getUnstubbedAction(actionId)?.let { action.templatePresentation.copyFrom(it.templatePresentation) }
  registrar.replaceAction(actionId, action)
}
