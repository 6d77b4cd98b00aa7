package com.jetbrains.rider.debugger.dialogs

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadSession

/**
 * Tells the user, in the editor that was changed, that the edits can be applied to the running
 * processes. Shown once until the changes are applied; hidden when [lifetime] ends.
 */
class RiderHotReloadNotifier(private val lifetime: Lifetime) {
    var shownIn: Editor? = null
        private set
    var shownForDebugSession: Boolean = false
        private set

    init {
        lifetime.onTermination { hide() }
    }

    fun showNotificationIfNeeded(editor: Editor, isDebugSession: Boolean, session: DotNetHotReloadSession) {
        if (!lifetime.isAlive || session.hideNotifications || shownIn != null) return
        shownIn = editor
        shownForDebugSession = isDebugSession
    }

    fun hide() {
        shownIn = null
    }
}
