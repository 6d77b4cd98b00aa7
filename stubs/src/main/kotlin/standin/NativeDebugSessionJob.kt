// Stand-in host: an extension that adds to native debug sessions; such a session needs the LLDB backend, which this machine does not have.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.CidrDebugProcessConfigurator

object NativeDebugSessionJob : JobKind(CidrDebugProcessConfigurator.EP_NAME.name, "nativeDebugSession") {
  override fun run(project: Project, reg: Registration): String =
    "${reg.implementation} configures native debug sessions; starting one needs LLDB, which is not on this machine " +
    "(the stand-in looks for it in the folder set by standin.lldb.home)"
}
