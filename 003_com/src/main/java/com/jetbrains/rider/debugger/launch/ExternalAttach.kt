package com.jetbrains.rider.debugger.launch

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost

internal val logger: Logger = Logger.getInstance("com.jetbrains.rider.debugger.launch")

class AvailableAttachDebuggers(val host: XAttachHost, val processInfo: ProcessInfo, val debuggers: List<XAttachDebugger>)

fun collectAvailableDebuggers(project: Project, processInfo: ProcessInfo, indicator: ProgressIndicator): List<AvailableAttachDebuggers> {
    val host = LocalAttachHost.INSTANCE
    val context = UserDataHolderBase()
    return XAttachDebuggerProvider.EP.extensionList
        .filter { it.isAttachHostApplicable(host) }
        .mapNotNull { provider ->
            indicator.checkCanceled()
            val debuggers = provider.getAvailableDebuggers(project, host, processInfo, context)
            if (debuggers.isEmpty()) null else AvailableAttachDebuggers(host, processInfo, debuggers)
        }
}

/**
 * Attaches to [pid] as the JIT debugger launcher asks: in the project of [solutionFile] (opened when
 * it is not yet), else in the first open project.
 */
suspend fun runExternalCommand(pid: Int, preferredDebuggerKey: String?, solutionFile: VirtualFile?, jitEventHandle: String?, debuggerAgent: String?) {
    logger.info("Attach request from the command line: pid=$pid, debugger=$preferredDebuggerKey, solution=${solutionFile?.path}, event=$jitEventHandle, agent=$debuggerAgent")
    val project = if (solutionFile != null) ProjectUtil.openOrImport(solutionFile.toNioPath())
                  else ProjectManager.getInstance().openProjects.firstOrNull()
    if (project == null) {
        logger.warn("No project to attach to process $pid from")
        return
    }
    AttachFromCommandLineManager.attach(project, pid, preferredDebuggerKey)
}
