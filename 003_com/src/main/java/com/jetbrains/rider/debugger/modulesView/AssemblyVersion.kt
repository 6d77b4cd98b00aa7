package com.jetbrains.rider.debugger.modulesView

/** A .NET assembly version, major.minor.build.revision, ordered part by part. */
data class AssemblyVersion(val major: Int, val minor: Int, val build: Int, val revision: Int) : Comparable<AssemblyVersion> {
    override fun compareTo(other: AssemblyVersion): Int =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.build }, { it.revision })

    override fun toString(): String = "$major.$minor.$build.$revision"

    companion object {
        /** Reads "1.2.3.4" (missing parts are 0); null when a part is not a number. */
        fun parse(text: String): AssemblyVersion? {
            val parts = text.trim().split('.')
            if (parts.isEmpty() || parts.size > 4) return null
            val numbers = parts.map { it.toIntOrNull() ?: return null }
            return AssemblyVersion(numbers[0], numbers.getOrElse(1) { 0 }, numbers.getOrElse(2) { 0 }, numbers.getOrElse(3) { 0 })
        }
    }
}
