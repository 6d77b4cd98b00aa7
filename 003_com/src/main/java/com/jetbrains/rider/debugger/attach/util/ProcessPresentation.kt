package com.jetbrains.rider.debugger.attach.util

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.service
import com.jetbrains.rider.debugger.attach.processes.MsClrAttachableProcessesHost
import com.jetbrains.rider.model.ProcessRuntimeInformation
import com.jetbrains.rider.model.WindowsProcessInfo
import com.jetbrains.rider.model.GenericProcessInfoBase

/** "name (runtime versions)" for a Windows process, listing the runtimes of kind [T] it has loaded. */
inline fun <reified T : ProcessRuntimeInformation> presentWindowsProcess(processInfo: WindowsProcessInfo): String {
    val versions = processInfo.runtimes.filterIsInstance<T>().map { it.version }.filter { it.isNotEmpty() }
    return if (versions.isEmpty()) processInfo.name else "${processInfo.name} (${versions.joinToString()})"
}

/** The managed runtimes that the backend finds loaded in this process (none when it is not a managed process). */
suspend fun ProcessInfo.getAvailableRuntimes(project: Project): List<ProcessRuntimeInformation> {
    val process = service<MsClrAttachableProcessesHost>().collectProcesses(project).firstOrNull { it.id == pid }
    return (process as? GenericProcessInfoBase)?.runtimes ?: emptyList()
}
