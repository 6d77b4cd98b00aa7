/*
 * Inputs for opening a core dump; an empty executablePath is passed to the driver as no
 * executable.
 */
package com.jetbrains.rider.cpp.debugger

data class RiderCppCoreDumpDebugParameters(
    val coreDumpPath: String,
    val executablePath: String,
    val execSearchPaths: List<String>
)
