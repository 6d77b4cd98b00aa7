/*
 * Reads each path in envFilePaths on the IO dispatcher, parses the text of each file that exists
 * into name/value pairs, and merges the results into one map.
 */
package com.jetbrains.rider.run.environment

import com.intellij.execution.util.EnvVariablesTable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.readText
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun ExeConfigurationParameters.loadEnvFiles(): Map<String, String> {
    return withContext(Dispatchers.IO) {
        // Paths with no local file drop out through mapNotNull. putAll makes a later path win for
        // a repeated name: A=1 then A=2 gives A=2.
        envFilePaths.mapNotNull { path ->
            LocalFileSystem.getInstance().findFileByIoFile(File(path))?.let { file ->
                EnvVariablesTable.parseEnvsFromText(file.readText())
            }
        }.fold(mutableMapOf<String, String>()) { acc, map -> acc.apply { putAll(map) } }
    }
}
