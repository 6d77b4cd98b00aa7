package com.jetbrains.rdclient.client

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

private val PROTOCOL = Key.create<IProtocol>("rdclient.protocol")
private val CONNECTED = Key.create<IProperty<Boolean>>("rdclient.isConnected")

@get:JvmName("protocolProperty")
val ClientAppSession.protocol: IProtocol
  get() = synchronized(this) { getUserData(PROTOCOL) ?: Protocol("Frontend").also { putUserData(PROTOCOL, it) } }

fun ClientAppSession.getProtocol(): IProtocol = protocol

@JvmName("protocolOf")
fun getProtocol(session: ClientAppSession): IProtocol? = session.protocol

fun ClientProjectSession.getProtocolModel(): Solution = Solution.of(project)

val ClientAppSession.isConnected: IProperty<Boolean>
  get() = synchronized(this) { getUserData(CONNECTED) ?: Property(false).also { putUserData(CONNECTED, it) } }

@JvmName("isConnectedOf")
fun isConnected(session: ClientAppSession): IProperty<Boolean> = session.isConnected

/** Connected, and the backend answers; this frontend knows no other measure than the connection. */
fun ClientAppSession.isConnectedAndResponsive(project: Project?): IPropertyView<Boolean> = isConnected

/** The frontend session the data context belongs to: that of its project, else the application's. */
fun DataContext.getFrontendAppSession(): ClientAppSession? =
  getData(CommonDataKeys.PROJECT)?.getFrontendProjectSessionOrNull()?.appSession ?: ClientSessionsManager.getAppSession()

@JvmName("frontendAppSessionOf")
fun getFrontendAppSession(context: DataContext): ClientAppSession? = context.getFrontendAppSession()

fun Application.getFrontendSession(): ClientAppSession = ClientSessionsManager.getAppSession() ?: error("No frontend session")

fun Application.getFrontendSessionOrNull(): ClientAppSession? = ClientSessionsManager.getAppSession()

fun Project.getFrontendProjectSessionOrNull(): ClientProjectSession? = ClientSessionsManager.getProjectSession(this)

fun Project.getFrontendProjectSession(): ClientProjectSession = getFrontendProjectSessionOrNull() ?: error("No frontend session for $this")

@get:JvmName("frontendProjectSessionProperty")
val Project.frontendProjectSession: ClientProjectSession get() = getFrontendProjectSession()
