/*
 * Holds the three settings of a core dump debug configuration and moves them to and from XML. The
 * settings are the dump file path, the executable path and a list of executable search paths. copy
 * and reset transfer all three fields between instances. readExternal and writeExternal use the
 * same three keys, so an element written by one can be read back by the other.
 */
package com.jetbrains.rider.cpp.run.configurations.debugger

import com.intellij.openapi.util.JDOMExternalizerUtil
import org.jdom.Element

class RiderCppCoreDumpConfigurationParameters(
    var coreDumpPath: String,
    var executablePath: String,
    var execSearchPaths: List<String>
) {

    companion object {
        private const val CORE_DUMP_PATH = "CORE_DUMP_PATH"
        private const val EXECUTABLE_PATH = "EXECUTABLE_PATH"
        private const val EXEC_SEARCH_PATH = "EXEC_SEARCH_PATH"

        /**
         * Builds an instance with empty strings for both paths and an empty search path list.
         */
        fun createEmpty() = RiderCppCoreDumpConfigurationParameters(
            coreDumpPath = "",
            executablePath = "",
            execSearchPaths = emptyList()
        )
    }

    fun copy(): RiderCppCoreDumpConfigurationParameters =
        RiderCppCoreDumpConfigurationParameters(
            coreDumpPath = coreDumpPath,
            executablePath = executablePath,
            execSearchPaths = execSearchPaths
        )

    /**
     * Overwrites all three fields of this instance with those of value, which is the reverse
     * direction of copy.
     */
    fun reset(value: RiderCppCoreDumpConfigurationParameters) {
        coreDumpPath = value.coreDumpPath
        executablePath = value.executablePath
        execSearchPaths = value.execSearchPaths
    }

    fun readExternal(element: Element) {
        // A field missing from the element is read as an empty string, so neither path becomes
        // null.
        coreDumpPath = JDOMExternalizerUtil.readField(element, CORE_DUMP_PATH) ?: ""
        executablePath = JDOMExternalizerUtil.readField(element, EXECUTABLE_PATH) ?: ""
        // Search paths are stored as repeated child elements under one key, and their value
        // attributes are read back as a list in element order.
        execSearchPaths = JDOMExternalizerUtil.getChildrenValueAttributes(element, EXEC_SEARCH_PATH)
    }

    fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, CORE_DUMP_PATH, coreDumpPath)
        JDOMExternalizerUtil.writeField(element, EXECUTABLE_PATH, executablePath)
        JDOMExternalizerUtil.addChildrenWithValueAttribute(element, EXEC_SEARCH_PATH, execSearchPaths)
    }
}
