package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.service
import com.intellij.util.concurrency.annotations.RequiresEdt

/**
 * A facade for executing frontend actions together with the backend.
 */
interface FrontendActionsFacade {
  /**
   * By default the action runs locally with the given event, without the backend.
   */
  fun executeSpeculative(frontendActionId: String, frontendAction: AnAction, actionEvent: AnActionEvent) {
    frontendAction.actionPerformed(actionEvent)
  }

  @RequiresEdt
  fun backendActionPerformed(frontendActionId: String, event: AnActionEvent)

  /**
   * Executes the action on the backend first.
   *
   * @param frontendActionId The identifier of the action
   * @param actionEvent The frontend action event
   */
  @RequiresEdt
  fun executeBackendFirst(frontendActionId: String, actionEvent: AnActionEvent)

  companion object {
    // Throws ClassCastException when the session is not a ComponentManager. Each session resolves
    // its own service.
    fun getInstance(session: ClientAppSession): FrontendActionsFacade {

      return (session as ComponentManager).service()
    }
  }
}
