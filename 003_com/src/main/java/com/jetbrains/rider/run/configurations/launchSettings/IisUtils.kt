package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

object IisUtils {
    private val logger = Logger.getInstance(IisUtils::class.java)

    /**
     * The URL IIS Express serves the application at: the https address when the settings give an
     * SSL port, else the configured application URL; null when the settings have no IIS Express part.
     */
    fun getIisExpressMainApplicationUrl(settings: LaunchSettingsJson.LaunchSettings): String? {
        val binding = settings.iisSettings?.iisExpress ?: return null
        val url = binding.applicationUrl?.ifEmpty { null } ?: return null
        if (binding.sslPort <= 0) return url
        val uri = runCatching { URI(url) }.getOrNull() ?: return url
        return URI("https", null, uri.host, binding.sslPort, uri.path, null, null).toString()
    }

    /**
     * Opens the browser at the configuration's start URL when its "launch browser" option is on,
     * unless the run already ended ([isTerminated]).
     */
    suspend fun startBrowserIfRequired(environment: ExecutionEnvironment, parameters: LaunchSettingsConfigurationParameters,
                                       configuration: RunConfiguration, isTerminated: () -> Boolean) {
        val settings = parameters.getStartBrowserSettings() ?: return
        if (!settings.isSelected) return
        val url = settings.url?.ifEmpty { null } ?: return
        if (isTerminated()) return
        BrowserUtil.browse(url)
    }

    /**
     * Sends the "DEBUG" request ASP.NET apps under IIS answer by starting the app, when the
     * configuration asks for it. Failures are logged: the app also starts on the first page request.
     */
    suspend fun startDebugRequest(parameters: LaunchSettingsConfigurationParameters, launchSettings: LaunchSettingsJson.LaunchSettings?,
                                  profile: LaunchSettingsJson.Profile?) {
        if (!parameters.sendDebugRequest) return
        val url = profile?.applicationUrl?.split(';')?.firstOrNull()?.ifEmpty { null }
                  ?: launchSettings?.let { getIisExpressMainApplicationUrl(it) }
                  ?: return
        withContext(Dispatchers.IO) {
            try {
                val request = HttpRequest.newBuilder(URI(url)).method("DEBUG", HttpRequest.BodyPublishers.noBody())
                    .header("Command", "start-debug").timeout(Duration.ofSeconds(30)).build()
                val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding())
                logger.info("DEBUG request to $url answered ${response.statusCode()}")
            }
            catch (e: Exception) {
                logger.warn("DEBUG request to $url failed", e)
            }
        }
    }

    /**
     * Passes IIS Express's output to [printer] while [lifetime] lives: errors always, ordinary output
     * only when [showOutput].
     */
    fun startConsumeSessionOutput(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, session: com.jetbrains.rider.model.RdIisExpressRunSession,
                                  showOutput: Boolean, printer: (String, com.intellij.execution.ui.ConsoleViewContentType) -> Unit) {
        session.output.advise(lifetime) { line ->
            if (line.isError) printer(line.text, com.intellij.execution.ui.ConsoleViewContentType.ERROR_OUTPUT)
            else if (showOutput) printer(line.text, com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT)
        }
    }
}
