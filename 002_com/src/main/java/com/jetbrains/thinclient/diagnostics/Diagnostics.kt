package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import java.util.concurrent.CompletableFuture

/** The latest round-trip times to the host, in milliseconds. */
class ProtocolPingTracker {
  val pingDirect = MutableStateFlow(0L)
  val pingUiThread = MutableStateFlow(0L)
}

class SessionFingerprints(val fingerprints: List<String>)

@Service(Service.Level.PROJECT)
class ThinClientDiagnosticsService(private val project: Project) {
  @Volatile var hostFingerprints: List<String>? = null

  suspend fun getFingerprints(): SessionFingerprints? = hostFingerprints?.let(::SessionFingerprints)

  companion object {
    fun getInstance(project: Project): ThinClientDiagnosticsService = project.getService(ThinClientDiagnosticsService::class.java)
  }
}

@Service(Service.Level.PROJECT)
class ThinClientFileTransmission(private val project: Project) {
  val sent = java.util.concurrent.CopyOnWriteArrayList<Pair<File, FileTransmissionRequest>>()
  @Volatile var receiver: (FileTransmissionRequest) -> File? = { null }

  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> {
    sent += file to request
    return CompletableFuture.completedFuture(Unit)
  }

  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File?> = CompletableFuture.supplyAsync { receiver(request) }
}
