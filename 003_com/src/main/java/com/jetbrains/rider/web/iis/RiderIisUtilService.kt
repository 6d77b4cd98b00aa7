package com.jetbrains.rider.web.iis

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.RiderEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URI

/**
 * Creates IIS applications for project folders with IIS's own command-line tool (appcmd.exe), and
 * reads which application pool serves a URL. Windows with IIS installed has the tool; elsewhere it
 * is the appcmd that the bundled folder holds, if any.
 */
@Service(Service.Level.PROJECT)
class RiderIisUtilService(private val project: Project) {
    private val logger = Logger.getInstance(RiderIisUtilService::class.java)

    fun findAppCmd(): File? {
        if (!SystemInfo.isWindows) return RiderEnvironment.getBundledFileOrNull("appcmd")
        val windows = System.getenv("windir") ?: "C:\\Windows"
        return File(windows, "System32\\inetsrv\\appcmd.exe").takeIf { it.isFile }
    }

    /**
     * Makes [applicationUrl]'s path an application of its IIS site that serves [physicalPath]. With
     * [force] (classic projects) an existing application of that path is replaced. False when IIS is
     * missing, the URL has no host, or appcmd fails.
     */
    suspend fun tryCreateApplication(physicalPath: String, applicationUrl: String, force: Boolean, lifetime: Lifetime): Boolean {
        val appCmd = findAppCmd() ?: run { logger.warn("IIS is not installed: cannot create an application for $applicationUrl"); return false }
        val appPath = applicationPath(applicationUrl) ?: return false
        val site = siteName()
        if (force) run(appCmd, "delete", "app", "$site$appPath")
        else if (run(appCmd, "list", "app", "$site$appPath")?.isNotBlank() == true) return true
        return run(appCmd, "add", "app", "/site.name:$site", "/path:$appPath", "/physicalPath:$physicalPath") != null
    }

    suspend fun getApplicationPoolName(applicationUrl: String): String? {
        val appCmd = findAppCmd() ?: return null
        val appPath = applicationPath(applicationUrl) ?: return null
        return run(appCmd, "list", "app", "${siteName()}$appPath", "/text:applicationPool")?.trim()?.ifEmpty { null }
    }

    private fun siteName(): String = "Default Web Site"

    /** "/app" for http://localhost/app/ ; "/" for the site root; null for a URL that is not one. */
    internal fun applicationPath(applicationUrl: String): String? {
        val uri = runCatching { URI(applicationUrl) }.getOrNull() ?: return null
        if (uri.host.isNullOrEmpty()) return null
        return "/" + (uri.path ?: "").trim('/')
    }

    private suspend fun run(appCmd: File, vararg args: String): String? = withContext(Dispatchers.IO) {
        val output = CapturingProcessHandler(GeneralCommandLine(listOf(appCmd.path) + args)).runProcess(60_000)
        if (output.exitCode != 0) {
            logger.warn("appcmd ${args.joinToString(" ")} failed (${output.exitCode}): ${output.stderr}${output.stdout}")
            null
        }
        else output.stdout
    }
}
