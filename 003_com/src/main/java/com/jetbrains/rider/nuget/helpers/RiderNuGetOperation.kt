package com.jetbrains.rider.nuget.helpers

class RiderNuGetOperation {
  /**
   * major.minor[.patch[.revision]][-label]; ordered by the numbers, then a release before its
   * prereleases is the higher one.
   */
  class Version(val major: Int, val minor: Int, val patch: Int, val revision: Int, val label: String, val originalString: String)
    : Comparable<Version> {

    override fun compareTo(other: Version): Int {
      val numbers = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch }, { it.revision })
      if (numbers != 0) return numbers
      return when {
        label == other.label -> 0
        label.isEmpty() -> 1
        other.label.isEmpty() -> -1
        else -> label.compareTo(other.label, ignoreCase = true)
      }
    }

    override fun equals(other: Any?): Boolean = other is Version && compareTo(other) == 0
    override fun hashCode(): Int = listOf(major, minor, patch, revision, label.lowercase()).hashCode()
    override fun toString(): String = originalString

    companion object {
      fun parse(text: String): Version {
        val trimmed = text.trim()
        val core = trimmed.substringBefore('+').substringBefore('-')
        val label = trimmed.substringBefore('+').substringAfter('-', "")
        val parts = core.split('.').map { it.toIntOrNull() ?: throw IllegalArgumentException("Not a version: '$text'") }
        if (parts.isEmpty() || parts.size > 4) throw IllegalArgumentException("Not a version: '$text'")
        return Version(parts[0], parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 }, parts.getOrElse(3) { 0 }, label, trimmed)
      }
    }
  }
}
