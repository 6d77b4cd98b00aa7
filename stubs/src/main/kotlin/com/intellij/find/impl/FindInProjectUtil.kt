// Stand-in for the platform's Find in Files helpers: the file mask condition.
package com.intellij.find.impl

import com.intellij.openapi.util.Condition

object FindInProjectUtil {
  /** A condition on file names from a mask such as "*.cs, !*.g.cs"; a blank mask accepts every name. */
  @JvmStatic fun createFileMaskCondition(filter: String?): Condition<in String> {
    val parts = filter?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
    if (parts.isEmpty()) return Condition { true }
    val includes = parts.filterNot { it.startsWith("!") }.map(::globToRegex)
    val excludes = parts.filter { it.startsWith("!") }.map { globToRegex(it.substring(1)) }
    return Condition { name: String ->
      (includes.isEmpty() || includes.any { it.matches(name) }) && excludes.none { it.matches(name) }
    }
  }

  private fun globToRegex(glob: String): Regex =
    Regex(glob.split('*').joinToString(".*") { part -> part.split('?').joinToString(".") { Regex.escape(it) } }, RegexOption.IGNORE_CASE)
}
