package com.jetbrains.rider.projectView.projectTemplates.providers

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The installed project templates: those the backend reports when it answers, else the ones
 * `dotnet new list` prints (none when no dotnet CLI is found).
 */
class RiderProjectTemplateProvider {
    fun getAllTemplates(lifetime: Lifetime, context: NewProjectDialogContext): Deferred<List<RdProjectTemplate>> {
        val result = CompletableDeferred<List<RdProjectTemplate>>()
        lifetime.coroutineScope.launch {
            try {
                val model = context.protocolHost.protocol.projectTemplatesModel
                val fromBackend = if (model.getAllTemplates.handler != null) model.getAllTemplates.startSuspending(lifetime, Unit) else null
                result.complete(fromBackend ?: withContext(Dispatchers.IO) { fromDotnetCli() })
            }
            catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result
    }

    fun fromDotnetCli(): List<RdProjectTemplate> {
        val dotnet = RiderDotNetActiveRuntimeHost.findDotNetCli() ?: return emptyList()
        val output = ExecUtil.execAndGetOutput(GeneralCommandLine(dotnet.path, "new", "list"), 60_000)
        if (output.exitCode != 0) return emptyList()
        return parseTemplateList(output.stdout)
    }

    companion object {
        /** Reads the table `dotnet new list` prints; the dashes line under the header gives the column widths. */
        fun parseTemplateList(text: String): List<RdProjectTemplate> {
            val lines = text.lines()
            val dashIndex = lines.indexOfFirst { it.trim().startsWith("---") }
            if (dashIndex < 0) return emptyList()
            val columns = Regex("-+").findAll(lines[dashIndex]).map { it.range }.toList()
            fun cell(line: String, i: Int): String {
                if (i >= columns.size) return ""
                val start = columns[i].first
                val end = if (i + 1 < columns.size) columns[i + 1].first else line.length
                return if (start >= line.length) "" else line.substring(start, minOf(end, line.length)).trim()
            }
            return lines.drop(dashIndex + 1).filter { it.isNotBlank() }.map { line ->
                val name = cell(line, 0)
                val shortName = cell(line, 1)
                val language = cell(line, 2).replace("[", "").replace("]", "")
                val tags = cell(line, 3).split('/').map { it.trim() }.filter { it.isNotEmpty() }
                RdProjectTemplate(shortName.substringBefore(','), name, name, shortName.substringBefore(','), language, tags)
            }
        }
    }
}
