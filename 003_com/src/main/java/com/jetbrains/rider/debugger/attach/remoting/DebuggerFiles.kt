/*
 * Gathers the bundled files that the process enumerator and debugger worker need. It starts from
 * fixed runtime-config and deps file names, then adds the assembly names returned by the debugger
 * helper model. Each name is looked up both directly and under NetCore.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.project.Project
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.targets.DEBUGGER_WORKER_LAUNCHER
import com.jetbrains.rider.debugger.targets.PROCESS_ENUMERATOR_LAUNCHER
import java.io.File
import kotlinx.coroutines.yield

object DebuggerFiles {
  val ENUMERATOR_RUNTIME_CONFIG_FILE_NAME = "${PROCESS_ENUMERATOR_LAUNCHER.assemblyName}.runtimeconfig.json"
  val ENUMERATOR_DEPS_FILE_NAME = "${PROCESS_ENUMERATOR_LAUNCHER.assemblyName}.deps.json"
  val DEBUGGER_RUNTIME_CONFIG_FILE_NAME = "${DEBUGGER_WORKER_LAUNCHER.assemblyName}.runtimeconfig.json"
  val DEBUGGER_DEPS_FILE_NAME = "${DEBUGGER_WORKER_LAUNCHER.assemblyName}.deps.json"

  suspend fun collectActualEnumeratorAndDebuggerWorkerFiles(project: Project): List<File> {
    // A set, so an assembly name that repeats a fixed name is looked up only once.
    val fileNames = mutableSetOf<String>()
    fileNames.add(ENUMERATOR_RUNTIME_CONFIG_FILE_NAME)
    fileNames.add(ENUMERATOR_DEPS_FILE_NAME)
    fileNames.add(DEBUGGER_RUNTIME_CONFIG_FILE_NAME)
    fileNames.add(DEBUGGER_DEPS_FILE_NAME)

    val debuggerHelperHost = DebuggerHelperHost.getInstance(project)
    val debuggerAssemblies = debuggerHelperHost.model.getDebuggerAssemblies.startSuspending(Unit)
    fileNames.addAll(debuggerAssemblies)

    // Also a set, so a file found through two names is listed once.
    val files = mutableSetOf<File>()
    for (fileName in fileNames) {
      // Suspends between lookups so other coroutines can run during a long list.
      yield()

      val file = findBundledFile(fileName)
      if (file != null) {
        files.add(file)
      }

      // The file is searched for both directly and in the NetCore folder
      val netCoreFile = findBundledFile("NetCore/$fileName")
      if (netCoreFile != null) {
        files.add(netCoreFile)
      }
    }

    return files.toList()
  }

  /**
   * Returns the first match in order, or null if none. For example, "Foo" tries Foo, then Foo.dll,
   * then Foo.exe.
   */
  private fun findBundledFile(fileName: String): File? {
    val env = RiderEnvironment
    return env.getBundledFileOrNull(fileName, true)
           ?: env.getBundledFileOrNull("$fileName.dll", true)
           ?: env.getBundledFileOrNull("$fileName.exe", true)
  }
}
