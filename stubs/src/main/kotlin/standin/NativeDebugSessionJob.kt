// Stand-in host: an extension that adds to native debug sessions, shown on a debug launch of a program on this machine.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.CidrDebugProcessConfigurator

object NativeDebugSessionJob : JobKind(CidrDebugProcessConfigurator.EP_NAME.name, "nativeDebugSession") {
  /** A native debug session of a launch, which the registered configurators add to (see its tabs). */
  override fun run(project: Project, reg: Registration): String = CppJobs.debugLaunch(project)
}
