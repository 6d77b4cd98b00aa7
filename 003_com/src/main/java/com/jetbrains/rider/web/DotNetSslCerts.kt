package com.jetbrains.rider.web

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

@Service(Service.Level.PROJECT)
class DotNetSslCerts(private val project: Project) {
  fun checkCommandAsync(lifetime: Lifetime, runtime: DotNetCoreRuntime): Deferred<Boolean> = lifetime.async(Dispatchers.IO) {
    val process = ProcessBuilder(runtime.cliExePath, "dev-certs", "https", "--check").redirectErrorStream(true).start()
    process.inputStream.readAllBytes()
    process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0
  }

  companion object {
    fun getInstance(project: Project): DotNetSslCerts = project.service()
  }
}
