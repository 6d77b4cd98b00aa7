// Stand-in for the protocol platform's file-transfer simulation: test files of a size; no other side carries a transfer here.
package com.jetbrains.rd.platform.codeWithMe.demo

import java.io.File
import java.io.RandomAccessFile

object FileTransferSimulation {
  /** A temporary file of [size] bytes. */
  fun generateTestFile(size: Long): File {
    val file = File.createTempFile("file-transfer", ".tmp")
    RandomAccessFile(file, "rw").use { it.setLength(size) }
    return file
  }
}

class FileTransferSimulationApi {
  fun launchTransfer(frontendToBackend: Boolean, fileName: String, fileSize: Long) {}

  companion object {
    private val instance = FileTransferSimulationApi()
    @JvmStatic fun getInstance(): FileTransferSimulationApi = instance
  }
}
