/*
 * Downloads a file from a URL into a temp file, hands it or its unpacked contents to a
 * caller-supplied action, and removes the temporary data afterwards; it also installs marketplace
 * plugins, runs macOS pkg installers and merges directory trees. Deprecated variants report
 * progress and cancellation through a ProgressIndicator, while the suspend variants check
 * coroutine cancellation and ignore progress. Every download variant derives the temp file name
 * from the last URL segment and cleans up in finally blocks, so the action must finish its work
 * with the file before it returns unless cleanup is false.
 */
package com.jetbrains.rider.environmentSetup.impl

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.util.ExecUtil
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.io.BaseOutputReader
import com.jetbrains.rider.RiderBundle
import com.jetbrains.rider.environmentSetup.RiderEnvironmentSetupBundle
import com.jetbrains.rider.util.createSubProgressWithCustomText
import com.jetbrains.rider.utils.DownloadStatusHandler
import com.jetbrains.rider.utils.DownloadStatusHandlerSus
import com.jetbrains.rider.utils.downloadUrlToFile
import com.jetbrains.rider.utils.downloadUrlToFileSus
import com.jetbrains.rider.utils.unarchive
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import kotlin.io.deleteRecursively
import kotlin.io.nameWithoutExtension
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EnvironmentSetupUtils {

    /**
     * Receives installer output and failed move attempts.
     */
    private val logger = Logger.getInstance(EnvironmentSetupUtils::class.java)

    /**
     * Returns true only after the downloader has installed the plugin; it returns false when the
     * plugin is already present, when the marketplace yields no compatible descriptor, or when
     * preparation fails.
     */
    fun installPluginIfNeeded(id: String, pi: ProgressIndicator, isCalledOnInitialStep: Boolean): Boolean {
        val pluginId = PluginId.getId(id)
        // On the initial step the installed check is skipped, so the plugin is fetched and
        // installed even if it is already present.
        if (!isCalledOnInitialStep && PluginManager.isPluginInstalled(pluginId)) return false

        // Every return path below closes this non-cancelable section before leaving.
        pi.startNonCancelableSection()
        pi.text2 = RiderEnvironmentSetupBundle.message("EnvironmentSetupUtils.progress.details.check.for.required.plugins")
        // Only the first descriptor of the last compatible set is used; a null result ends the
        // call with false.
        val plugin = MarketplaceRequests.loadLastCompatiblePluginDescriptors(setOf(PluginId.getId(pluginId.idString)))
                         .firstOrNull() as PluginNode?
                     ?: run {
                         pi.finishNonCancelableSection()
                         return false
                     }

        val downloader = PluginDownloader.createDownloader(plugin)
        // The sub-progress shows its own text while the plugin is downloaded; false stops before
        // install.
        if (!downloader.prepareToInstall(createSubProgressWithCustomText(pi, RiderEnvironmentSetupBundle.message(
            "EnvironmentSetupUtils.progress.details.download.required.plugins")))) {
            pi.finishNonCancelableSection()
            return false
        }
        downloader.install()
        pi.finishNonCancelableSection()
        return true
    }

    @Deprecated("Old API. Use suspend one", ReplaceWith("EnvironmentSetupUtils.download(url, cleanup, installAction"))
    fun download(url: String, pi: ProgressIndicator, installAction: (File) -> Unit) {
        val name = url.split("/", "\\").last()
        val extension =
            listOf("exe", "zip", "pkg", "tar.gz").singleOrNull { name.endsWith(".$it", true) } ?: name.substringAfterLast('.')
        val extensionWithDot = if (extension.isEmpty()) "" else ".$extension"
        // File.createTempFile throws when the prefix has fewer than three characters.
        val temp = File.createTempFile(name.removeSuffix(extensionWithDot), extensionWithDot)
        // Only the unique path is kept; the empty file is removed so that only the download
        // creates it.
        temp.delete()
        // Forwards download text and fraction to the indicator and lets the downloader poll its
        // cancel flag.
        val downloadHandler = object : DownloadStatusHandler {
            override fun setText(text: String) {
                pi.text2 = text
            }

            override fun setFraction(fraction: Double) {
                pi.fraction = fraction
            }

            override fun isCanceled(): Boolean = pi.isCanceled
        }
        try {
            downloadUrlToFile(url, temp, null, downloadHandler, 3)
            // Indicator cancellation is turned into CancellationException both before and after
            // the action, so a cancelled run never completes normally.
            if (pi.isCanceled) throw CancellationException()
            installAction(temp)
            if (pi.isCanceled) throw CancellationException()
        }
        finally {
            // The temp file is deleted even when the download or action throws, and a failed
            // delete is ignored.
            runCatching { temp.delete() }
        }
    }

    /**
     * Must run off the UI thread; with cleanup false the downloaded file stays on disk and the
     * caller owns it. Unlike the deprecated variants, "json" is also recognised as an extension.
     */
    suspend fun <T> download(url: String, cleanup: Boolean = true, installAction: (File) -> T): T {
        ThreadingAssertions.assertBackgroundThread()

        val name = url.split("/", "\\").last()
        val extension = listOf("exe", "zip", "pkg", "tar.gz", "json").singleOrNull {
            name.endsWith(".$it", true)
        } ?: name.substringAfterLast('.')
        val extensionWithDot = if (extension.isEmpty()) "" else ".$extension"
        // The temp file is created on the IO dispatcher so that file system work leaves the
        // calling context.
        val temp = withContext(Dispatchers.IO) {
            FileUtil.createTempFile(name.removeSuffix(extensionWithDot), extensionWithDot)
        }
        temp.delete()
        // Progress from the download is discarded; only coroutine cancellation stops the work.
        val downloadHandler = object : DownloadStatusHandlerSus {
            override suspend fun setText(text: String) {}

            override suspend fun setFraction(fraction: Double) {}
        }
        try {
            downloadUrlToFileSus(url, temp, downloadHandler, null, 3)
            checkCanceled()
            // The action result is returned only if the coroutine is still active afterwards;
            // otherwise the cancellation exception replaces it and cleanup still runs.
            return installAction(temp).apply {
                checkCanceled()
            }
        }
        finally {
            if (cleanup) runCatching { temp.delete() }
        }
    }

    @Deprecated("Old API. Use suspend one", ReplaceWith("EnvironmentSetupUtils.download(url, cleanup, installAction"))
    fun <T> download(url: String, pi: ProgressIndicator, cleanup: Boolean = true, installAction: (File) -> T): T {
        val name = url.split("/", "\\").last()
        val extension =
            listOf("exe", "zip", "pkg", "tar.gz").singleOrNull { name.endsWith(".$it", true) } ?: name.substringAfterLast('.')
        val extensionWithDot = if (extension.isEmpty()) "" else ".$extension"
        val temp = File.createTempFile(name.removeSuffix(extensionWithDot), extensionWithDot)
        temp.delete()
        val downloadHandler = object : DownloadStatusHandler {
            override fun setText(text: String) {
                pi.text2 = text
            }

            override fun setFraction(fraction: Double) {
                pi.fraction = fraction
            }

            override fun isCanceled(): Boolean = pi.isCanceled
        }
        try {
            downloadUrlToFile(url, temp, null, downloadHandler, 3)
            if (pi.isCanceled) throw CancellationException()
            return installAction(temp).apply {
                if (pi.isCanceled) throw CancellationException()
            }
        }
        finally {
            if (cleanup) runCatching { temp.delete() }
        }
    }

    @Deprecated("Old API. Use suspend one.EnvironmentSetupUtils.download(url, cleanup) { file -> " +
        " //perform some checks of downloaded if needed EnvironmentSetupUtils.extract(file, cleanup) { folder -> ... }}")
    /**
     * The archive is unpacked next to the temp file; the directory is removed before the archive
     * itself, since the inner finally runs first.
     */
    fun downloadAndExtract(url: String, pi: ProgressIndicator, installAction: (File) -> Unit) {
        val name = url.split("/", "\\").last()
        val extension =
            listOf("exe", "zip", "pkg", "tar.gz").singleOrNull { name.endsWith(".$it", true) } ?: name.substringAfterLast('.')
        val extensionWithDot = if (extension.isEmpty()) "" else ".$extension"
        val temp = File.createTempFile(name.removeSuffix(extensionWithDot), extensionWithDot)
        temp.delete()
        val downloadHandler = object : DownloadStatusHandler {
            override fun setText(text: String) {
                pi.text2 = text
            }

            override fun setFraction(fraction: Double) {
                pi.fraction = fraction
            }

            override fun isCanceled(): Boolean = pi.isCanceled
        }
        try {
            downloadUrlToFile(url, temp, null, downloadHandler, 3)
            if (pi.isCanceled) throw CancellationException()
            val extractHandler = object : DownloadStatusHandler {
                override fun setText(text: String) {
                    pi.text2 = text
                }

                override fun setFraction(fraction: Double) {
                    pi.fraction = fraction
                }

                override fun isCanceled(): Boolean = pi.isCanceled
            }
            // nameWithoutExtension strips only the last dot, so a temp file "tool42.tar.gz"
            // unpacks into a directory "tool42.tar".
            val dir = File(temp.parent, temp.nameWithoutExtension)
            try {
                unarchive(temp, dir, emptyList(), extractHandler)
                if (pi.isCanceled) throw CancellationException()
                installAction(dir)
                if (pi.isCanceled) throw CancellationException()
            }
            finally {
                runCatching { dir.deleteRecursively() }
            }
            // Checked again after the extracted directory has been removed, so cancellation during
            // cleanup still ends the call with an exception.
            if (pi.isCanceled) throw CancellationException()
        }
        finally {
            runCatching { temp.delete() }
        }
    }

    /**
     * Unpacks an existing archive and does not delete the archive; only the extracted directory is
     * removed when cleanup is true.
     */
    suspend fun <T> extract(file: File, cleanup: Boolean = true, installAction: (File) -> T): T {
        val extractHandler = object : DownloadStatusHandlerSus {
            override suspend fun setText(text: String) {}

            override suspend fun setFraction(fraction: Double) {}
        }
        // An existing directory with the archive's base name is deleted first; if that fails,
        // numbered names are tried, so "pkg.zip" tries "pkg", then "pkg1", "pkg2" and so on.
        var dir = File(file.parent, file.nameWithoutExtension)
        var i = 1
        while (dir.exists() && !dir.deleteRecursively()) {
            dir = File(file.parent, file.nameWithoutExtension + i)
            i++
        }
        try {
            unarchive(file, dir, emptyList(), extractHandler)
            checkCanceled()
            return installAction(dir).apply {
                checkCanceled()
            }
        }
        finally {
            // The directory removed is the one actually used, including any numbered name chosen
            // above.
            if (cleanup) runCatching { dir.deleteRecursively() }
        }
    }

    /**
     * Downloads a macOS package and runs the system installer with elevated rights against the
     * root volume.
     */
    fun downloadAndInstallPkg(url: String, pi: ProgressIndicator) {
        val name = url.split("/", "\\").last()
        val extension =
            listOf("exe", "zip", "pkg", "tar.gz").singleOrNull { name.endsWith(".$it", true) } ?: name.substringAfterLast('.')
        val extensionWithDot = if (extension.isEmpty()) "" else ".$extension"
        val temp = File.createTempFile(name.removeSuffix(extensionWithDot), extensionWithDot)
        temp.delete()
        val downloadHandler = object : DownloadStatusHandler {
            override fun setText(text: String) {
                pi.text2 = text
            }

            override fun setFraction(fraction: Double) {
                pi.fraction = fraction
            }

            override fun isCanceled(): Boolean = pi.isCanceled
        }

        try {
            downloadUrlToFile(url, temp, null, downloadHandler, 3)
            if (pi.isCanceled) throw CancellationException()
            pi.text2 = RiderBundle.message("progress.details.installing")
            // While the installer runs, the indicator shows indeterminate progress and cannot be
            // cancelled.
            pi.isIndeterminate = true
            pi.startNonCancelableSection()
            // The installer is wrapped in a sudo command, so the user may be asked for
            // credentials.
            val commandLine = ExecUtil.sudoCommand(
                GeneralCommandLine("/usr/sbin/installer", "-allowUntrusted", "-pkg", temp.path, "-target", "/"), "")
            val result = object : CapturingProcessHandler(commandLine) {
                // Reader options for a process that prints little output.
                override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.forMostlySilentProcess()
            }.runProcess()
            // Both streams are only logged; the call returns normally whatever the installer
            // printed.
            logger.info(result.stdout)
            logger.info(result.stderr)
            pi.finishNonCancelableSection()
            if (pi.isCanceled) throw CancellationException()
        }
        finally {
            runCatching { temp.delete() }
        }
    }

    /**
     * Merges the entries of sourceDir into destinationDir, creating the destination if needed and
     * skipping any entry whose File equals one in ignoredFiles.
     */
    fun moveDirectoryContentRecursive(
        sourceDir: File,
        destinationDir: File,
        strategy: MoveStrategy,
        ignoredFiles: Set<File> = emptySet()
    ) {
        // The first path character is compared as a drive letter, so moving "C:\a" to "d:\b"
        // compares 'c' with 'd' and switches to copying.
        if (SystemInfo.isWindows && strategy == MoveStrategy.MoveOverwrite) {
            val fromDisk = sourceDir.path.firstOrNull()?.lowercase()
            val toDisk = destinationDir.path.firstOrNull()?.lowercase()
            if (fromDisk != toDisk) {
                moveDirectoryContentRecursive(sourceDir, destinationDir, MoveStrategy.CopyOverwrite, ignoredFiles)
                return
            }
        }
        if (!destinationDir.exists()) {
            destinationDir.mkdirs()
        }

        // listFiles returns null when sourceDir is not a readable directory, which aborts the
        // whole merge.
        val files = sourceDir.listFiles()
                    ?: throw Exception("Can not find directory $sourceDir")
        files.forEach { file ->
            if (ignoredFiles.contains(file)) return@forEach
            val newFile = File(destinationDir, file.name)
            // Existing targets are merged whatever the strategy: directories recurse and files are
            // replaced by a copy, so the source file stays in place even under MoveOverwrite.
            if (newFile.exists()) {
                if (file.isDirectory) {
                    moveDirectoryContentRecursive(file, newFile, strategy, ignoredFiles)
                }
                else {
                    Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            }
            else {
                when (strategy) {
                    MoveStrategy.MoveOverwrite -> {
                        try {
                            // When a direct move fails, the tree is copied without following links
                            // and the source is then deleted, giving the same result more slowly.
                            Files.move(file.toPath(), newFile.toPath())
                        }
                        catch (e: IOException) {
                            logger.warn("Can not move from $file to $newFile", e)
                            file.toPath().copyToRecursively(newFile.toPath(), followLinks = false)
                            file.toPath().deleteRecursively()
                        }
                    }
                    MoveStrategy.CopyOverwrite -> {
                        // Copying a directory creates only an empty directory at the target, so
                        // the recursive call fills it; the source stays untouched.
                        Files.copy(file.toPath(), newFile.toPath())
                        if (file.isDirectory) {
                            moveDirectoryContentRecursive(file, newFile, strategy, ignoredFiles)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both strategies replace files that already exist in the destination; they differ only in
     * whether new entries are moved or copied.
     */
    enum class MoveStrategy { MoveOverwrite, CopyOverwrite }
}
