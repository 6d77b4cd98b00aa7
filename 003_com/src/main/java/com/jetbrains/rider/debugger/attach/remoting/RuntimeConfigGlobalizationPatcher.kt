/*
 * Reads a .NET runtime config JSON file, turns on invariant globalization in its config
 * properties, and returns the pretty-printed result without writing it back.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File

object RuntimeConfigGlobalizationPatcher {
    // Sets System.Globalization.Invariant in the runtime config properties and returns the pretty-printed JSON
    fun patchWithInvariantCulture(file: File): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return with(gson) {
            val json = fromJson(file.readText(), JsonObject::class.java)
            // Both nested objects must already exist, otherwise this chain throws.
            json.getAsJsonObject("runtimeOptions").getAsJsonObject("configProperties")
                .addProperty("System.Globalization.Invariant", "true")
            toJson(json)
        }
    }
}
