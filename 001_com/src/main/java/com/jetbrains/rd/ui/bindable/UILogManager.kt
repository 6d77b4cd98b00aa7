/*
 * Keeps an app-wide stack of event log holders for dialogs. Registering a dialog that has an event
 * log pushes a holder, and the end of the dialog's lifetime removes it. getCurrentHolder returns
 * the most recently registered holder that is still present.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeSingleClientEventSource
import com.jetbrains.rd.util.lifetime.Lifetime

@Service(Service.Level.APP)
class UILogManager {
    private val currentHolders = mutableListOf<EventLogHolder>()

    fun registerHolder(beDialog: BeDialog, lifetime: Lifetime) {
        val holder = beDialog.eventLog?.let { EventLogHolder(it, control = beDialog, source = BeSingleClientEventSource("sda")) }
        // Dialogs without an event log add nothing to the list.
        holder ?.let { currentHolders.add(holder) }

        lifetime.onTermination {
            currentHolders.remove(holder)
        }
    }

    fun getCurrentHolder(): EventLogHolder? {
        // Returns null when no holder is registered.
        return currentHolders.lastOrNull()
    }

    companion object {
        fun getInstance(): UILogManager {
            return service()
        }
    }
}
