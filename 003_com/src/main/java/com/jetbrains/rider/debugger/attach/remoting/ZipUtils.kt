/*
 * Packs files into a zip whose entry names keep each file's path relative to a base folder, or
 * copies them the same way. zipFilesToTempArchive zips into a temp file, hands it to the
 * processor, then deletes it. zipFiles feeds each listed item to putToZip, which recurses into
 * directories and takes its entry prefix from getRelativeParentDir.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun copyFiles(files: List<File>, baseDir: File, destinationDir: File) = files.forEach {
    // Without a relative path the file is copied by bare name; the true flag overwrites existing
    // targets.
    val relativePath = FileUtil.getRelativePath(baseDir, it) ?: it.name
    it.copyTo(File(destinationDir, relativePath), true)
}

suspend fun zipFilesToTempArchive(
    files: List<File>,
    baseFolder: File,
    indicator: ProgressIndicator,
    progressMessage: (index: Int, max: Int) -> String,
    processor: suspend (File) -> Unit) {
    val tmpZip = File.createTempFile("tmp", ".zip", null)
    try {
        zipFiles(files, baseFolder, tmpZip, indicator, progressMessage)
        processor(tmpZip)
    }
    finally {
        // Runs on cancellation or processor failure too, so the temp archive is removed either
        // way.
        tmpZip.delete()
    }
}

fun zipFiles(
    files: List<File>,
    baseFolder: File,
    destination: File,
    indicator: ProgressIndicator,
    progressMessage: (index: Int, max: Int) -> String): File {

    ZipOutputStream(FileOutputStream(destination)).use { zos ->
        files.forEachIndexed { index, file ->
            indicator.text = progressMessage(index, files.size)
            // E.g. base /b and file /b/x/y.txt give entry x/y.txt.
            putToZip(file, zos, getRelativeParentDir(baseFolder, file), indicator)
            indicator.checkCanceled()
        }
    }
    return destination
}

private fun putToZip(file: File, zipOut: ZipOutputStream, currentPath: String = "", indicator: ProgressIndicator) {
    indicator.checkCanceled()
    if (file.isFile) {
        val zipEntry = ZipEntry(currentPath + file.name)
        zipOut.putNextEntry(zipEntry)
        file.inputStream().use { input -> input.copyTo(zipOut) }
        zipOut.closeEntry()
    } else {
        // Directories get no entry of their own, so an empty one adds nothing.
        val newPath = currentPath + file.name + "/"
        file.listFiles()?.forEach { putToZip(it, zipOut, newPath, indicator) }
    }
}

private fun getRelativeParentDir(baseFolder: File, file: File): String {
    var parentDir = ""
    val relativePath = FileUtil.getRelativePath(baseFolder, file)
    // A file directly in baseFolder has no parent here and gets an empty prefix.
    if (!relativePath.isNullOrEmpty() && Paths.get(relativePath).parent != null) {
        parentDir = Paths.get(relativePath).parent.toString()
        //appending a slash if it doesn't end with one
        if (!parentDir.endsWith("/") && !parentDir.endsWith("\\")) parentDir += "/"
    }
    return parentDir
}
