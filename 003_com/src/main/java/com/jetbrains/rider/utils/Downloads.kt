package com.jetbrains.rider.utils

import com.intellij.openapi.progress.ProgressIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream

interface DownloadStatusHandler {
  fun setText(text: String)
  fun setFraction(fraction: Double)
  fun isCanceled(): Boolean = false
}

interface DownloadStatusHandlerSus {
  suspend fun setText(text: String)
  suspend fun setFraction(fraction: Double)
}

/** The address to fetch [url] from: a fixed address that rider.download.redirect=<address>=<address here>,... names goes to a server on this machine. */
private fun redirected(url: String): String =
  System.getProperty("rider.download.redirect").orEmpty().split(',').map { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() }
    .firstOrNull { (from, to) -> from.isNotEmpty() && to.isNotEmpty() && url.startsWith(from) }?.let { (from, to) -> to + url.removePrefix(from) } ?: url

private fun copyUrl(url: String, target: File, report: (Double) -> Unit, canceled: () -> Boolean) {
  val connection = URL(redirected(url)).openConnection()
  if (connection is HttpURLConnection && connection.responseCode >= 400) throw IOException("$url: HTTP ${connection.responseCode}")
  val total = connection.contentLengthLong
  target.parentFile?.mkdirs()
  connection.getInputStream().use { input ->
    target.outputStream().use { output ->
      val buffer = ByteArray(64 * 1024)
      var done = 0L
      while (true) {
        if (canceled()) throw CancellationException("Download of $url was canceled")
        val n = input.read(buffer)
        if (n < 0) break
        output.write(buffer, 0, n)
        done += n
        if (total > 0) report(done.toDouble() / total)
      }
    }
  }
}

fun downloadUrlToFile(url: String, target: File, indicator: ProgressIndicator?, handler: DownloadStatusHandler, attempts: Int) {
  var last: IOException? = null
  repeat(attempts.coerceAtLeast(1)) {
    try {
      handler.setText(url)
      copyUrl(url, target, { handler.setFraction(it) }, { handler.isCanceled() || indicator?.isCanceled == true })
      return
    }
    catch (e: IOException) {
      last = e
    }
  }
  throw last ?: IOException("Cannot download $url")
}

suspend fun downloadUrlToFileSus(url: String, target: File, handler: DownloadStatusHandlerSus, indicator: ProgressIndicator?, attempts: Int) {
  handler.setText(url)
  withContext(Dispatchers.IO) {
    downloadUrlToFile(url, target, indicator, object : DownloadStatusHandler {
      override fun setText(text: String) {}
      override fun setFraction(fraction: Double) {}
    }, attempts)
  }
  handler.setFraction(1.0)
}

private fun extractArchive(archive: File, targetDir: File, excludes: List<String>) {
  targetDir.mkdirs()
  val name = archive.name.lowercase()
  if (name.endsWith(".tar.gz") || name.endsWith(".tgz")) {
    val process = ProcessBuilder("tar", "-xzf", archive.absolutePath, "-C", targetDir.absolutePath).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText()
    if (process.waitFor() != 0) throw IOException("Cannot extract $archive: $output")
    return
  }
  val root = targetDir.canonicalFile
  ZipInputStream(archive.inputStream().buffered()).use { zip ->
    while (true) {
      val entry = zip.nextEntry ?: break
      if (excludes.any { entry.name.startsWith(it) }) continue
      val file = File(root, entry.name).canonicalFile
      if (!file.toPath().startsWith(root.toPath())) throw IOException("Entry ${entry.name} is outside the target folder")
      if (entry.isDirectory) file.mkdirs()
      else {
        file.parentFile.mkdirs()
        file.outputStream().use { zip.copyTo(it) }
      }
    }
  }
}

fun unarchive(archive: File, targetDir: File, excludes: List<String>, handler: DownloadStatusHandler) {
  handler.setText(archive.name)
  extractArchive(archive, targetDir, excludes)
  handler.setFraction(1.0)
}

suspend fun unarchive(archive: File, targetDir: File, excludes: List<String>, handler: DownloadStatusHandlerSus) {
  handler.setText(archive.name)
  withContext(Dispatchers.IO) { extractArchive(archive, targetDir, excludes) }
  handler.setFraction(1.0)
}
