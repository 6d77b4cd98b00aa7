// Stand-in for the platform's path conversions: system-independent paths and paths from strings.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.InvalidPathException
import java.nio.file.Path

/** The path with '/' between names. */
val File.systemIndependentPath: String get() = path.replace('\\', '/')

/** The path of the string, or null when it is not a valid path. */
fun String.toNioPathOrNull(): Path? = try { Path.of(this) } catch (e: InvalidPathException) { null }
