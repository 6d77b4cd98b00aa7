package com.jetbrains.rider.debugger.util

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rider.model.debuggerHelper.DebuggerHelperModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

internal val logger: Logger = Logger.getInstance("com.jetbrains.rider.debugger.util")

data class CopyFileEntry(val source: File, val destination: File)

data class RegistryWriteEntry(val key: String, val name: String, val value: String)

/**
 * Applies the JIT debugger changes with one elevated script (the registry keys are machine-wide):
 * the folders are made, the files copied, then the registry values written.
 */
object JITDebuggerUpdates {
    fun buildScript(copies: List<CopyFileEntry>, registry: List<RegistryWriteEntry>, directories: List<File>): List<String> {
        val lines = ArrayList<String>()
        for (dir in directories) lines += "if not exist ${quote(dir.path)} mkdir ${quote(dir.path)}"
        for (copy in copies) lines += "copy /Y ${quote(copy.source.path)} ${quote(copy.destination.path)} || exit /b 1"
        for (entry in registry) lines += "reg add ${quote(entry.key)} /v ${entry.name} /t REG_SZ /d ${quote(entry.value)} /f || exit /b 1"
        return lines
    }

    private fun quote(text: String) = "\"" + text.replace("\"", "\\\"").replace("%", "%%") + "\""

    suspend fun prepareAndExecuteScript(copies: List<CopyFileEntry>, registry: List<RegistryWriteEntry>, directories: List<File>) = withContext(Dispatchers.IO) {
        val script = File.createTempFile("rider-jit-debugger", ".cmd")
        try {
            script.writeText(buildScript(copies, registry, directories).joinToString("\r\n", postfix = "\r\n"))
            logger.info("Running JIT debugger update script $script")
            val process = ProcessBuilder("powershell", "-Command", "exit (Start-Process cmd -ArgumentList '/c \"${script.path}\"' -Verb RunAs -Wait -PassThru).ExitCode")
                .redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("JIT debugger update failed: $output")
        }
        finally {
            script.delete()
        }
    }
}

/** Asks the debugger helper to read the bundled files again (they change when the IDE updates). */
fun refreshDebuggerHelperModel(model: DebuggerHelperModel) {
    model.refresh.fire(Unit)
}
