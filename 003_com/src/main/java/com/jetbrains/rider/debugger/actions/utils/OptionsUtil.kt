package com.jetbrains.rider.debugger.actions.utils

import com.jetbrains.rider.model.debuggerWorker.DebugKind as ModelDebugKind

/** How the frontend starts a .NET debug session; mirrors the worker's debug kinds by name. */
enum class DebugKind { Default, Native, Mixed }

object OptionsUtil {
    fun ModelDebugKind?.toDebugKind(): DebugKind =
        if (this == null) DebugKind.Default else DebugKind.entries.firstOrNull { it.name == name } ?: DebugKind.Default

    fun toModelDebugKind(kind: DebugKind): ModelDebugKind =
        ModelDebugKind.entries.firstOrNull { it.name == kind.name } ?: ModelDebugKind.entries.first()
}
