package com.jetbrains.rider.run.configurations.launchSettings

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.CachedValueProvider

/**
 * Parses a launchSettings.json file; the value is computed again when the file changes. A file
 * that cannot be read or parsed gives null.
 */
class LaunchSettingsJsonCachedValueProvider(private val file: VirtualFile, private val gson: Gson) : CachedValueProvider<LaunchSettingsJson.LaunchSettings> {
    override fun compute(): CachedValueProvider.Result<LaunchSettingsJson.LaunchSettings>? {
        val settings = try {
            gson.fromJson(String(file.contentsToByteArray(), Charsets.UTF_8), LaunchSettingsJson.LaunchSettings::class.java)
        }
        catch (e: JsonParseException) {
            logger.warn("Cannot parse ${file.path}", e)
            null
        }
        catch (e: java.io.IOException) {
            logger.warn("Cannot read ${file.path}", e)
            null
        }
        return CachedValueProvider.Result.create(settings, file)
    }

    companion object {
        private val logger = Logger.getInstance(LaunchSettingsJsonCachedValueProvider::class.java)
    }
}
