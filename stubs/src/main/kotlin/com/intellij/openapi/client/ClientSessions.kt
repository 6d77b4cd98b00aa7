// Stand-in for the platform's client sessions: the local client's application and project sessions, each with its own services.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.ServiceStore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import standin.Host

interface ClientSession : ComponentManager {
  val clientId: ClientId
  val isLocal: Boolean get() = true
}

interface ClientAppSession : ClientSession

interface ClientProjectSession : ClientSession {
  val project: Project
  val appSession: ClientAppSession
}

/** A session's services are those the plug-ins register at its level, created once for the session. */
open class ClientAppSessionImpl(override val clientId: ClientId) : UserDataHolderBase(), ClientAppSession {
  private val store = object : ServiceStore({ Host.applicationServices }, Service.Level.APP) {
    override val ownerProject: Project? get() = null
    override val owner: Any get() = this@ClientAppSessionImpl
  }
  override val messageBus: MessageBus get() = ApplicationManager.getApplication().messageBus
  override var isDisposed: Boolean = false
  override fun <T> getService(serviceClass: Class<T>): T = store.service(serviceClass)
  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = store.ifCreated(serviceClass)
  override fun dispose() { isDisposed = true }
  override fun toString(): String = "ClientAppSession($clientId)"
}

open class ClientProjectSessionImpl(override val clientId: ClientId, override val project: Project, override val appSession: ClientAppSession)
  : UserDataHolderBase(), ClientProjectSession {
  private val store = object : ServiceStore({ Host.projectServices }, Service.Level.PROJECT) {
    override val ownerProject: Project get() = project
    override val owner: Any get() = this@ClientProjectSessionImpl
  }
  override val messageBus: MessageBus get() = project.messageBus
  override var isDisposed: Boolean = false
  override fun <T> getService(serviceClass: Class<T>): T = store.service(serviceClass)
  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = store.ifCreated(serviceClass)
  override fun dispose() { isDisposed = true }
  override fun toString(): String = "ClientProjectSession($clientId, ${project.name})"
}

/** Keeps the sessions: this host has one client, the local one. */
object ClientSessionsManager {
  private val appSession by lazy { ClientAppSessionImpl(ClientId.localId) }
  private val projectSessions = java.util.concurrent.ConcurrentHashMap<Project, ClientProjectSession>()

  @JvmStatic fun getAppSession(clientId: ClientId = ClientId.current): ClientAppSession? = if (clientId == ClientId.localId) appSession else null
  @JvmStatic fun getProjectSession(project: Project, clientId: ClientId = ClientId.current): ClientProjectSession? =
    if (clientId != ClientId.localId) null
    else projectSessions.getOrPut(project) { ClientProjectSessionImpl(clientId, project, appSession) }
}
