package com.jetbrains.rider.run.configurations

/**
 * MSBuild-style property macros, written `$(Name)`, in run configuration fields: which ones a
 * string uses and the string with their evaluated values put in.
 */
object ProjectPropertiesMacroUtils {
    private val macroRegex = Regex("""\$\(([A-Za-z_][A-Za-z0-9_.\-]*)\)""")

    fun getAllUsedMacros(text: String?): Map<String, String> {
        if (text.isNullOrEmpty()) return emptyMap()
        val result = linkedMapOf<String, String>()
        for (match in macroRegex.findAll(text)) result.putIfAbsent(match.groupValues[1], match.value)
        return result
    }

    /**
     * [text] with each macro that [evaluatedMacros] knows replaced by its value (names compared
     * without case, as MSBuild does); unknown macros are left as written.
     */
    fun processMacros(text: String, evaluatedMacros: Map<String, String>): String {
        if (text.isEmpty() || evaluatedMacros.isEmpty()) return text
        val byName = evaluatedMacros.entries.associate { it.key.lowercase() to it.value }
        return macroRegex.replace(text) { match -> byName[match.groupValues[1].lowercase()] ?: match.value }
    }
}
