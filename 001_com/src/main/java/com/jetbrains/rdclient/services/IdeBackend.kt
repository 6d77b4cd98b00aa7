package com.jetbrains.rdclient.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.client.protocol

class IdeBackend(val project: Project) {
  val protocol: IProtocol get() = project.getFrontendProjectSession().appSession.protocol
  val isConnected: Boolean get() = project.getFrontendProjectSession().appSession.isConnected.value

  companion object {
    fun getInstance(project: Project): IdeBackend = project.getService(IdeBackend::class.java) ?: IdeBackend(project)
  }
}

interface IdeBackendListener {
  fun isConnectedChanged(backend: IdeBackend, isConnected: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<IdeBackendListener> = Topic("IdeBackendListener", IdeBackendListener::class.java)
  }
}

/**
 * Maps action ids between the frontend and the backend. Ids are the same on both sides unless the
 * backend registered one under another name; the backend's actions are known by their frontend id.
 */
open class RdActionsSupport {
  private val backendToFrontend = java.util.concurrent.ConcurrentHashMap<String, String>()
  private val frontendToBackend = java.util.concurrent.ConcurrentHashMap<String, String>()
  private val backendActions: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  fun getBackendActionId(frontendActionId: String): String = frontendToBackend[frontendActionId] ?: frontendActionId
  fun getFrontendActionId(backendActionId: String): String = backendToFrontend[backendActionId] ?: backendActionId
  fun hasBackendAction(frontendActionId: String): Boolean = frontendActionId in backendActions

  fun addBackendAction(backendActionId: String, frontendActionId: String = backendActionId) {
    if (backendActionId != frontendActionId) {
      backendToFrontend[backendActionId] = frontendActionId
      frontendToBackend[frontendActionId] = backendActionId
    }
    backendActions += frontendActionId
  }

  companion object {
    fun getInstance(): RdActionsSupport = service()
  }
}

class AppLevelIdeBackend {
  fun getBackendActionId(frontendActionId: String): String = RdActionsSupport.getInstance().getBackendActionId(frontendActionId)
  val isConnected: Boolean get() = ClientSessionsManager.getAppSession()?.isConnected?.value == true

  companion object {
    fun getInstance(): AppLevelIdeBackend = ApplicationManager.getApplication().getService(AppLevelIdeBackend::class.java) ?: AppLevelIdeBackend()
  }
}
