package com.jetbrains.rider.clrmd

import com.jetbrains.rider.RiderEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class CollectThreadDumpRequest private constructor(val description: String, val automatic: Boolean) {
  companion object {
    fun automaticDiagnostics(description: String) = CollectThreadDumpRequest(description, true)
  }
}

fun requestThreadDumpForClrProcesses(request: CollectThreadDumpRequest, pid: Int, outputDir: File): File {
  outputDir.mkdirs()
  val stamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Date())
  val file = File(outputDir, "threads-$pid-$stamp.txt")
  file.writeText("${request.description}\n")
  val tool = RiderEnvironment.getBundledFileOrNull("JetBrains.Rider.ThreadDump.exe") ?: return file
  val process = ProcessBuilder(tool.path, pid.toString()).redirectOutput(ProcessBuilder.Redirect.appendTo(file)).redirectErrorStream(true).start()
  if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroy()
  return file
}
