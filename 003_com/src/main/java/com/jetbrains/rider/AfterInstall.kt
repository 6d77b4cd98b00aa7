package com.jetbrains.rider

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.util.SystemInfo

/** Steps that need administrator rights after the IDE is installed, run when a feature first needs them. */
object AfterInstall {
  const val ETW_INSTALLER = "EtwHostInstaller.exe"

  /**
   * Installs the ETW collector service: runs the bundled installer elevated (Windows asks the user
   * through UAC) and waits for it. Fails off Windows, without the installer, or when it fails.
   */
  fun installEtwUnderUAC() {
    check(SystemInfo.isWindows) { "ETW is available on Windows only" }
    val installer = RiderEnvironment.getBundledFileOrNull(ETW_INSTALLER) ?: error("$ETW_INSTALLER is not among the bundled tools")
    val command = GeneralCommandLine("powershell.exe", "-NoProfile", "-Command",
                                     "\$p = Start-Process -FilePath '${installer.absolutePath.replace("'", "''")}' -Verb RunAs -Wait -PassThru; exit \$p.ExitCode")
    val output = CapturingProcessHandler(command).runProcess()
    check(output.exitCode == 0) { "$ETW_INSTALLER failed with exit code ${output.exitCode}: ${output.stderr}" }
  }
}
