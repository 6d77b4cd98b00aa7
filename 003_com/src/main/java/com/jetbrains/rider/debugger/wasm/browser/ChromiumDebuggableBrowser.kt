/*
 * Launches a Chromium-family browser as a child process prepared for WebAssembly debugging and
 * returns a handle holding the browser, its user data folder and the started process handler. The
 * entry point checks the browser family, chooses a user data folder (a fresh temporary directory
 * when default CLI options are enabled, otherwise the default or custom Chrome profile), then
 * builds and starts the command line. Before the process starts, a leftover DevToolsActivePort
 * file is removed from the folder unless a profile lock is found. The browser opens a splash URL
 * generated from the target URI, with remote debugging on a port the browser picks itself.
 */
package com.jetbrains.rider.debugger.wasm.browser

import com.intellij.execution.CantRunException
import com.intellij.execution.CommandLineUtil
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.ide.BrowserUtil
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.chrome.ChromeSettings
import com.intellij.ide.browsers.chrome.ChromeSettingsConfigurable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.withIOBackgroundContext
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import com.intellij.util.applyIf
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.debugger.wasm.splash.SplashScreenPageManager
import com.jetbrains.rider.shared.RiderSharedBundle
import com.jetbrains.rider.shared.debugger.wasm.withOutputMonitoring
import com.jetbrains.rider.shared.run.FormatPreservingCommandLine
import com.jetbrains.rider.shared.run.withRawParameters
import com.jetbrains.rider.shared.utils.registryUtils.impl.RegistryRoot
import com.sun.jna.platform.win32.WinReg
import java.io.File
import java.net.URI
import java.nio.file.Files

/**
 * The constructor is private, so instances come only from launch, and by then the process handler
 * has already been started.
 */
class ChromiumDebuggableBrowser private constructor(
    val webBrowser: WebBrowser,
    val evaluatedUserDataFolder: File,
    val handler: ProcessHandler
) {
    companion object {
        private val logger by lazy { Logger.getInstance(ChromiumDebuggableBrowser::class.java) }

        /**
         * Any browser outside the CHROME family fails here with CantRunException. A browser with
         * no ChromeSettings gets empty extra options, though choosing the user data folder may
         * still throw when it needs those settings.
         */
        suspend fun launch(webBrowser: WebBrowser, url: URI, project: Project): ChromiumDebuggableBrowser {
            if (webBrowser.family != BrowserFamily.CHROME)
                throw CantRunException("Chromium debugging supports only ${BrowserFamily.CHROME} family")

            val chromeSettings = webBrowser.specificSettings as? ChromeSettings
            val evaluatedUserDataFolder = obtainUserDataDir(webBrowser)
            val commandLineOptions = chromeSettings?.commandLineOptions ?: ""

            val process = startBrowser(url, evaluatedUserDataFolder, commandLineOptions, webBrowser, project)
            return ChromiumDebuggableBrowser(webBrowser, evaluatedUserDataFolder, process)
        }

        /**
         * With default CLI options enabled, each launch gets a new empty directory, created on an
         * IO background context and marked for deletion on exit. Otherwise the settings pick
         * either the default profile path or a custom directory that ensureUserDataDir validates
         * or creates.
         */
        private suspend fun obtainUserDataDir(webBrowser: WebBrowser) = if (DotNetDebuggerSettings.instance.enableDefaultCliOptions) {
            withIOBackgroundContext { FileUtil.createTempDirectory("blazor_debug_user_data", null, true) }
        } else {
            if (webBrowser.withChromeSettings { isDefaultProfile() })
                File(ChromeSettingsConfigurable.getDefaultUserDataPath())
            else
                webBrowser.withChromeSettings { ensureUserDataDir() }
        }

        private fun startBrowser(
            uri: URI,
            evaluatedUserDataFolder: File,
            evaluatedCommandLineOptions: String,
            evaluatedBrowser: WebBrowser,
            project: Project
        ): ProcessHandler {
            logger.info("Evaluated browser info:")
            logger.info("\tName: ${evaluatedBrowser.name}")
            logger.info("\tFamily: ${evaluatedBrowser.family.name}")
            logger.info("\tPath: ${evaluatedBrowser.path}")
            logger.info("\tUser data folder: $evaluatedUserDataFolder")
            logger.info("Starting browser...")

            // Runs before the process starts, so a port file left in an unlocked folder by an
            // earlier session is gone before the new browser runs.
            deletePortFileIfUnlocked(evaluatedUserDataFolder)

            val splash = SplashScreenPageManager.getInstance(project).createSplashScreenUrl(uri)
            logger.warn("Generated page placeholder for '$uri': '$splash'")

            val browserCommand = getBrowserCommand(evaluatedBrowser)
            // The first element of the browser command is the executable and the rest go before
            // the splash URL. Port 0 lets Chromium choose a free debugging port, and the remaining
            // fixed flags are followed by the user's own options.
            val webBrowserProcessHandler = FormatPreservingCommandLine()
                .withExePath(browserCommand.first())
                .withParameters(browserCommand.drop(1))
                .withParameters(splash)
                .withParameters("--args")
                .withParameters("--remote-debugging-port=0")
                .withParameters("--user-data-dir=${evaluatedUserDataFolder.absolutePath}")
                .withParameters("--no-first-run")
                .withParameters("--disable-fre")
                .withParameters("--no-default-browser-check")
                .withParameters("--disable-background-networking")
                .withParameters("--disable-background-timer-throttling")
                .withParameters("--disable-backgrounding-occluded-windows")
                .withParameters("--disable-breakpad")
                .withParameters("--disable-client-side-phishing-detection")
                .withParameters("--disable-default-apps")
                .withParameters("--disable-dev-shm-usage")
                .withParameters("--disable-renderer-backgrounding")
                .withParameters("--disable-sync")
                .withParameters("--metrics-recording-only")
                .applyIf(evaluatedCommandLineOptions.isNotBlank()) {
                    // User options are added only when not blank, trimmed, and passed through
                    // withRawParameters rather than as separate withParameters calls.
                    withRawParameters(evaluatedCommandLineOptions.trim())
                }
                .let {
                    logger.info("Executing launch browser command: ${it.commandLineString}")
                    object : OSProcessHandler(it) {}
                }
                .also { it.withOutputMonitoring("Chromium Browser") }

            // Output monitoring is attached before startNotify, so it is in place when the handler
            // begins reading the process output.
            webBrowserProcessHandler.startNotify()
            return webBrowserProcessHandler
        }

        /**
         * The result of delete is ignored, so a missing port file is harmless.
         */
        private fun deletePortFileIfUnlocked(evaluatedUserDataFolder: File) {
            if (!hasLockFile(evaluatedUserDataFolder)) {
                val devToolsActivePortFile = evaluatedUserDataFolder.resolve("DevToolsActivePort")
                logger.info("No lock file at user data folder, deleting port file located at '$devToolsActivePortFile'")
                devToolsActivePortFile.delete()
            }
        }

        /**
         * Windows looks for a file named "lockfile", while Unix looks for any entry starting with
         * SingletonLock. A null from list, or an unsupported platform, counts as unlocked, which
         * lets the port file be deleted.
         */
        private fun hasLockFile(evaluatedUserDataFolder: File): Boolean = when {
            SystemInfo.isWindows -> evaluatedUserDataFolder.resolve("lockfile").exists()
            SystemInfo.isUnix -> evaluatedUserDataFolder.list(::isSingletonLock)?.any() ?: false
            else -> {
                logger.warn("trying to check chrome lockfile on unsupported platform: ${SystemInfo.OS_NAME}, ${SystemInfo.OS_VERSION}, ${SystemInfo.OS_ARCH}")
                false
            }
        }

        /**
         * The unused dir parameter only matches the FilenameFilter shape that File.list expects.
         */
        private fun isSingletonLock(dir: File, name: String?): Boolean {
            return name != null && name.startsWith("SingletonLock")
        }

        /**
         * When BrowserUtil's command starts with the Windows shell, the whole command is replaced
         * by the executable found under the HKLM App Paths key. For example, path "chrome" reads
         * key "...\App Paths\chrome.exe", and a Path value "C:\B" gives the command
         * "C:\B\chrome.exe". Any failure, including a missing Path value through the !!, is logged
         * and leaves the shell command unchanged.
         */
        private fun getBrowserCommand(webBrowser: WebBrowser): List<String> {
            val path = webBrowser.path
            val browserCommand = BrowserUtil.getOpenBrowserCommand(
                PathUtil.toSystemDependentName(path),
                null,
                emptyList(),
                true
            ).toMutableList()

            if (browserCommand.first() == CommandLineUtil.getWinShellName()) {
                try {
                    val wpath = WinReg.HKEY_LOCAL_MACHINE
                    val wkey = RegistryRoot(wpath, Lifetime.eternal).fromKey("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\" + path + ".exe")
                    val wvalue = wkey.getStringValue("Path")!!
                    val execname = path + ".exe"

                    browserCommand.clear()
                    browserCommand.add(File(File(wvalue), execname).absolutePath)
                } catch (e: Exception) {
                    logger.info("Cannot find registry key", e)
                }
            }
            return browserCommand
        }

        /**
         * Resolves the browser's ChromeSettings and round-trips them through a fresh configurable
         * with reset and apply before running the block. A null result raises the same
         * CantRunException as missing settings, so callers always receive a non-null value.
         */
        private fun <T: Any?> WebBrowser.withChromeSettings(block: ChromeSettings.() -> T?): T {
            val settings = (specificSettings ?: throw CantRunException(RiderSharedBundle.message("dialog.message.no.chrome.settings"))) as ChromeSettings

            val configurable = settings.createConfigurable()
            configurable.reset()
            configurable.apply()

            settings.block()
                ?.let { return@withChromeSettings it }
            throw CantRunException(RiderSharedBundle.message("dialog.message.no.chrome.settings"))
        }

        private fun ChromeSettings.isDefaultProfile() = !isUseCustomProfile

        /**
         * Returns null when no custom path is set, which makes withChromeSettings throw. An
         * existing non-empty directory only logs a warning. A missing one is created along with
         * its parents, and failure throws with its canonical absolute path.
         */
        private fun ChromeSettings.ensureUserDataDir(): File? {
            val manualDataDir = userDataDirectoryPath
            if (manualDataDir != null) {
                val userDataDir = File(manualDataDir)
                val exists = userDataDir.exists()
                val path = userDataDir.canonicalFile.toPath()
                if (exists) {
                    Files.newDirectoryStream(path).use {
                        val empty = it.none()
                        if (!empty) logger.warn(RiderSharedBundle.message("blazor.wasm.debug.notification.userdatadir.not.empty"))
                    }
                }
                else if (!userDataDir.mkdirs())
                    throw CantRunException(RiderSharedBundle.message("blazor.wasm.debug.exception.create.userdatadir", path.toAbsolutePath()))
                return userDataDir
            }
            return null
        }
    }
}
