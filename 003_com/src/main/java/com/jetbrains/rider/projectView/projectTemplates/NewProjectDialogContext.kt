package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.ProtocolHost
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import java.util.concurrent.CopyOnWriteArrayList

/** What a status line of the New Solution dialog is about. */
enum class StatusMessageType { Info, Warning, Error, WorkloadNotInstalled, TemplatesLoading }

/** A line of the dialog's status area. */
data class StatusMessage(val type: StatusMessageType, val text: String)

/** The status lines the dialog shows for known conditions. */
object StatusMessages {
  val workloadNotInstalled: StatusMessage =
    StatusMessage(StatusMessageType.WorkloadNotInstalled, "The workload this template needs is not installed")
  val templatesLoading: StatusMessage = StatusMessage(StatusMessageType.TemplatesLoading, "Updating project templates…")
}

/**
 * The state the New Solution dialog shares with its parts: the project it adds to (none for a new
 * solution), the protocol its template requests go through, whether templates are loaded, the
 * status lines, and the signal that asks to reload the templates.
 */
class NewProjectDialogContext(val project: Project?) {
  /** The project's backend connection; without a project, a connection of the dialog's own. */
  val protocolHost: IProtocolHost = project?.service<ProtocolHost>() ?: object : IProtocolHost {
    override val protocol: IProtocol = Protocol("New Solution dialog")
  }

  val isReady = AtomicBooleanProperty(false)
  val statusMessages: MutableList<StatusMessage> = CopyOnWriteArrayList()
  val reloadTemplates = Signal<Unit>()
}
