package com.jetbrains.rider.protocol

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

interface IProtocolHost {
  val protocol: IProtocol
}

/** The backend process: where it looks for extra .NET plugin assemblies (paths joined by the path separator). */
class ResharperProcess(val dotNetPluginsExtraDirs: String?)

interface IProtocolHostWithBackend : IProtocolHost {
  val resharperProcess: ResharperProcess?
}

/**
 * The project's connection to the backend; it lives as long as the project. The backend's extra
 * plugin folders come from the rider.backend.pluginsExtraDirs setting.
 */
@Service(Service.Level.PROJECT)
class ProtocolHost(private val project: Project) : IProtocolHostWithBackend {
  override val protocol: IProtocol = Protocol("Project '${project.name}' to backend")
  override val resharperProcess: ResharperProcess = ResharperProcess(System.getProperty("rider.backend.pluginsExtraDirs"))
}

fun Project.getProtocolHost(): IProtocolHost = service<ProtocolHost>()

val Project.protocolHost: IProtocolHost @JvmName("protocolHostValue") get() = getProtocolHost()

/** The application's own connection to the backend, used where no project is at hand. */
private val applicationProtocol: IProtocol by lazy { Protocol("Application to backend") }

val Project?.protocol: IProtocol get() = this?.getProtocolHost()?.protocol ?: applicationProtocol
