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

enum class StatusMessageType { Info, Warning, Error, WorkloadNotInstalled, TemplatesLoading }

data class StatusMessage(val type: StatusMessageType, val text: String)

object StatusMessages {
    val workloadNotInstalled: StatusMessage =
        StatusMessage(StatusMessageType.WorkloadNotInstalled, "The workload this template needs is not installed")
}

class NewProjectDialogContext(val project: Project?) {
    /** The project's backend connection; without a project, a connection of the dialog's own. */
    val protocolHost: IProtocolHost = project?.service<ProtocolHost>() ?: object : IProtocolHost {
        override val protocol: IProtocol = Protocol("New Solution dialog")
    }

    val isReady = AtomicBooleanProperty(false)
    val statusMessages: MutableList<StatusMessage> = CopyOnWriteArrayList()
    val reloadTemplates = Signal<Unit>()
}
