/*
 * Runs an environment analysis in the background and gives the caller the components that apply to
 * this system, on the UI thread. analyze starts a coroutine that first builds a local reader, then
 * a remote reader, then the component list. The local reader comes from a temporary XML file that
 * the backend analyzer fills, through the protocol model or by starting a separate executable. The
 * remote reader comes from a downloaded config file. Both readers hold any failure as data rather
 * than throwing it, so onError only receives exceptions raised while building or filtering the
 * components.
 */
package com.jetbrains.rider.environmentSetup

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.DumbProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.rd.util.withSyncIOBackgroundContext
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.application
import com.intellij.util.EnvironmentUtil
import com.intellij.util.io.awaitExit
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.environmentSetup.analyzers.DotNetCoreEnvironmentComponent
import com.jetbrains.rider.environmentSetup.analyzers.MonoEnvironmentComponent
import com.jetbrains.rider.environmentSetup.analyzers.XamarinAndroidEnvironmentComponent
import com.jetbrains.rider.environmentSetup.analyzers.XamarinMaciosEnvironmentComponent
import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.getProtocolHost
import java.io.File
import java.lang.ProcessBuilder.Redirect
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnvironmentAnalyzer(private val project: Project?, private val isCalledOnInitialStep: Boolean) {
    companion object {
        val serverUrlEnvVar = "RIDER_EA_SERVER_URL"
        /**
         * An environment override is normalized to exactly one trailing slash, so a value ending
         * in "sdk//" becomes one ending in "sdk/". Without an override the built-in URL is used.
         */
        val serverUrl = readServerUrlFromEnv() ?: "https://download.jetbrains.com/rider/RiderSDKs/"
        val configFileVersion = 1
        /**
         * With version 1 this appends "config.v1.xml" to the server URL, which is computed once
         * for the whole class.
         */
        val configFileUrl = serverUrl + "config.v${configFileVersion}.xml"
        private const val executableFileName = "JetBrains.Rider.Backend.EnvironmentAnalyzer.exe"
        private val logger = Logger.getInstance(EnvironmentAnalyzer::class.java)

        private fun readServerUrlFromEnv(): String? {
            val value = EnvironmentUtil.getValue(serverUrlEnvVar)
            // An unset or whitespace-only variable counts as no override.
            if (value.isNullOrBlank()) return null
            return value.trimEnd('/') + "/"
        }
    }

    private var consumedFile: ComponentsLocalReader? = null

    fun analyze(
        onDone: (components: List<EnvironmentComponent>, componentsLocalReader: ComponentsLocalReader, componentsRemoteReader: ComponentsUpdatesReader) -> Unit,
        onError: (message: String) -> Unit,
        filter: (component: EnvironmentComponent) -> Boolean
    ) {
        // The coroutine ends with the project, or with the application when there is no project.
        val lifetime = project?.lifetime ?: application.lifetime
        // Any modality lets the callbacks run even while a modal dialog is showing.
        val state = ModalityState.any()

        lifetime.launchBackground {
            try {
                val localReader = connectToBackendAnalyzer()
                val remoteReader = downloadUpdatesReader()

                val allComponents = listOf<SingleEnvironmentComponent>(
                    DotNetCoreEnvironmentComponent(localReader, remoteReader),
                    MonoEnvironmentComponent(localReader, remoteReader),
                    XamarinAndroidEnvironmentComponent(localReader, remoteReader, isCalledOnInitialStep),
                    XamarinMaciosEnvironmentComponent(localReader, remoteReader))
                    .filter { it.supportedByOS() && filter(it) }

                withContext(Dispatchers.EDT + state.asContextElement()) {
                    onDone(allComponents, localReader, remoteReader)
                }
            }
            catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of showing a
                // cancellation as an analysis error.
                if (e is ProcessCanceledException || e is CancellationException) throw e

                // Uses the localized message first, then the plain message, then a generic bundle
                // text.
                val message = e.localizedMessage
                    ?: (e.message ?: RiderEnvironmentSetupBundle.message("EnvironmentAnalyzer.unknown"))
                withContext(Dispatchers.EDT + state.asContextElement()) {
                    onError(RiderEnvironmentSetupBundle.message("EnvironmentAnalyzer.error", message))
                }
            }
        }
    }

    private suspend fun connectToBackendAnalyzer(): ComponentsLocalReader {
        // The temporary file is created in a context that allows blocking file IO.
        val tmpFile = withSyncIOBackgroundContext {
            createTempConfigFile()
        }

        logger.trace("File: $tmpFile")
        return try {
            val well = project?.getProtocolHost()
            // Without a protocol host the analyzer is started as a separate process
            if (well != null)
                runViaProtocol(tmpFile, well)
            else
                runViaProcess(tmpFile)

            // On success the reader gets the filled file; any throwable from either run path
            // becomes the reader's error instead.
            ComponentsLocalReader(tmpFile, null).also { consumedFile = it }
        } catch (e: Throwable) {
            ComponentsLocalReader(null, e)
        }
    }

    private fun downloadUpdatesReader(): ComponentsUpdatesReader {
        return try {
            logger.info("Download component updates information from '$configFileUrl'...")

            val progress = DumbProgressIndicator.INSTANCE
            // The reader is built inside the download callback from the downloaded target file; a
            // download failure becomes the reader's error.
            EnvironmentSetupUtils.download(configFileUrl, progress, cleanup = true) { targetFile ->
                ComponentsUpdatesReader(targetFile, null)
            }
        }
        catch (t: Throwable) {
            ComponentsUpdatesReader(null, t)
        }
    }

    private suspend fun runViaProtocol(tmpFile: File, well: IProtocolHost) {
        val shell = well.protocol.rdShellModel
        // Suspends until the shell model reports it is initialized, so the call is not made too
        // early.
        shell.initialized.nextTrueValue()
        // The backend writes its results into the given temp file path, and this suspends until
        // the call completes.
        shell.analyzeEnvironment.startSuspending(tmpFile.path)
    }

    private suspend fun runViaProcess(tmpFile: File) {
        val binary = File(RiderEnvironment.riderBackendDirectory, executableFileName)
        // The executable is started with debugger attach off and the temp file path as its output
        // target.
        val environment = RiderEnvironment.createProcessBuilderForAssembly(
            binary.path,
            "/AttachDebugger::False", "/Path::${tmpFile.path}")
        // Standard output and standard error go to the files "<temp>.out" and "<temp>.err" next to
        // the temp file.
        environment.redirectOutput(Redirect.to(File("${tmpFile.path}.out")))
        val logs = File("${tmpFile.path}.err")
        environment.redirectError(Redirect.to(logs))

        withContext(Dispatchers.IO) {
            val process = environment.start()
            // The exit code is only logged; success depends on whether the temp file received
            // content.
            val exitCode = process.awaitExit()
            logger.info("Environment analyzer exit code: $exitCode")

            // An empty result file with non-empty stderr throws with the stderr text, which the
            // caller stores as the reader's error. An empty result file with empty stderr returns
            // normally.
            if (tmpFile.readText().isEmpty()) {
                var errorText = logs.readText()
                if (errorText.isNotEmpty())
                    throw Exception(errorText)
                errorText = logs.readText()
                if (errorText.isNotEmpty())
                    throw Exception(errorText)
            }
        }
    }

    private fun createTempConfigFile(): File {
        // Creates the file in the system temp directory with prefix "env" and suffix ".xml".
        return FileUtil.createTempFile("env", ".xml")
    }
}
