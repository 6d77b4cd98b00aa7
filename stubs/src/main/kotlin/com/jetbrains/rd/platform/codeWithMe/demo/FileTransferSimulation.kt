// Stand-in for the protocol platform's file-transfer simulation: test files of a size, and the transfers the other side is asked for.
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
  class Transfer(val frontendToBackend: Boolean, val fileName: String, val fileSize: Long)
  /** The transfers asked for, in order. */
  val transfers = java.util.concurrent.CopyOnWriteArrayList<Transfer>()

  fun launchTransfer(frontendToBackend: Boolean, fileName: String, fileSize: Long) {
    transfers += Transfer(frontendToBackend, fileName, fileSize)
  }

  companion object {
    private val instance = FileTransferSimulationApi()
    @JvmStatic fun getInstance(): FileTransferSimulationApi = instance
  }
}
