package com.jetbrains.rider.run.configurations.remote

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.MonoAttachStartInfo
import com.jetbrains.rider.run.AttachDebugProfileStateBase
import com.jetbrains.rider.run.AttachSshDebugProfileStateBase
import com.jetbrains.rider.run.ConsoleKind
import org.jdom.Element
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel
import java.awt.GridLayout

/** Where a Mono soft debugger is reached: [address]:[port], or, when [listenPortForConnections], where the debugger waits for the runtime. */
interface RemoteConfiguration {
    var port: Int
    var address: String
    var listenPortForConnections: Boolean
}

open class MonoConnectRemoteProfileState(private val remoteConfiguration: RemoteConfiguration, executionEnvironment: ExecutionEnvironment)
    : AttachDebugProfileStateBase(executionEnvironment) {
    override val attached: Boolean get() = true
    override val consoleKind: ConsoleKind get() = ConsoleKind.AttachedProcess

    override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase? =
        MonoAttachStartInfo(remoteConfiguration.address, remoteConfiguration.port, remoteConfiguration.listenPortForConnections)
}

/** Connects to a Mono runtime on a machine reached over SSH; the debugger worker runs there. */
open class MonoConnectRemoteHostProfileState(private val remoteConfiguration: RemoteConfiguration, attachHost: RiderSshAttachHostBase,
                                             executionEnvironment: ExecutionEnvironment)
    : AttachSshDebugProfileStateBase(attachHost, executionEnvironment) {
    override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase? =
        MonoAttachStartInfo(remoteConfiguration.address, remoteConfiguration.port, remoteConfiguration.listenPortForConnections)
}

class DotNetRemoteConfiguration(project: Project, factory: ConfigurationFactory, name: String)
    : RunConfigurationBase<Any>(project, factory, name), RemoteConfiguration, IRiderDebuggable {
    override var port: Int = 55555
    override var address: String = "127.0.0.1"
    override var listenPortForConnections: Boolean = false

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? =
        if (executor.id == DefaultDebugExecutor.EXECUTOR_ID) MonoConnectRemoteProfileState(this, environment) else null

    override fun checkConfiguration() {
        if (address.isBlank()) throw RuntimeConfigurationError("Host is not specified")
        if (port !in 1..65535) throw RuntimeConfigurationError("Port must be between 1 and 65535")
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = DotNetRemoteConfigurationSettingEditor()

    override fun readExternal(element: Element) {
        super.readExternal(element)
        address = element.getAttributeValue("address") ?: address
        port = element.getAttributeValue("port")?.toIntOrNull() ?: port
        listenPortForConnections = element.getAttributeValue("listenPortForConnections")?.toBoolean() ?: false
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        element.setAttribute("address", address)
        element.setAttribute("port", port.toString())
        element.setAttribute("listenPortForConnections", listenPortForConnections.toString())
    }
}

class MonoConnectRemoteForm {
    val hostField = JTextField(20)
    val portField = PortField()
    val listenForConnectionsBox = JCheckBox("Listen for connections")
    val rootPanel: JPanel = JPanel(GridLayout(0, 2)).apply {
        add(JLabel("Host:")); add(hostField)
        add(JLabel("Port:")); add(portField)
        add(JLabel("")); add(listenForConnectionsBox)
    }

    class PortField : JSpinner(SpinnerNumberModel(55555, 1, 65535, 1)) {
        var number: Int
            get() = value as Int
            set(v) { value = v }
    }
}
