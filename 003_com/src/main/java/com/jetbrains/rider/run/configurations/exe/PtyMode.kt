/*
 * Three-way PTY setting that maps to and from a nullable Boolean, with null meaning Auto.
 */
package com.jetbrains.rider.run.configurations.exe

enum class PtyMode {
    ForcePty,
    DisablePty,
    Auto;

    /**
     * Auto yields null, which leaves the decision to the caller.
     */
    fun shouldUsePty(): Boolean? =
        when (this) {
            ForcePty -> true
            DisablePty -> false
            Auto -> null
        }

    companion object {
        operator fun invoke(value: Boolean?): PtyMode = when (value) {
            true -> ForcePty
            false -> DisablePty
            null -> Auto
        }
    }
}
