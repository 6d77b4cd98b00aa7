// Stand-in for the native debugger platform's attach provider that offers its debugger without a chosen process.
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachHost

interface CidrDefaultAttachDebuggerProvider {
  fun getAvailableDebuggers(project: Project, host: XAttachHost): List<XAttachDebugger>
}
