// Stand-in for the generated protocol models of the processes the backend collects for the attach dialog.
package com.jetbrains.rider.model

/** A process the backend reports, by operating-system process id. */
abstract class RdProcessInfoBase(val id: Int)

/** A process the backend could not inspect (e.g. one of another user). */
class InaccessibleProcessInfo(id: Int) : RdProcessInfoBase(id)
