/*
 * Helpers for smart step into. One starts a smart step into from code, by wrapping a debug session
 * in a synthetic action event and handing it to a debugger support. The others build the grayed
 * hint shown next to a step target from its call type and position. getDescription calls
 * presentation first, so a call-type hint wins over the "execute again" hint.
 */
package com.jetbrains.rider.debugger.actions.utils

import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebuggerSupport
import com.jetbrains.rd.ui.util.RichText
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.model.debuggerWorker.CallTypeProxy
import com.jetbrains.rider.model.debuggerWorker.SmartStepIntoElementProxy
import com.jetbrains.rider.model.debuggerWorker.SmartStepIntoInfoProxy
import org.jetbrains.annotations.Nls

object RiderSmartStepIntoUtils {

    fun tryExecuteSmartStepIntoWithDebugger(session: XDebugSession) {
        // Simulates a smart step into action invocation: the data context only provides the debug session,
        // and the first debugger support whose smart step into handler is enabled performs the step.
        val context = object : DataContext {
            @Deprecated("Deprecated in Java")
            override fun getData(dataId: String): Any? =
                when (dataId) {
                    // The session is only returned for the data key's name; every other lookup
                    // returns null, so a handler sees no editor or other context data.
                    XDebugSession.DATA_KEY.name -> session
                    else -> null
                }
        }
        // The event is placed as coming from "IntentionMenu" as a popup, with no presentation and
        // no input event.
        val event = AnActionEvent.createEvent(context, null, "IntentionMenu", ActionUiKind.POPUP, null)
        // find returns the first support whose handler is enabled for this event; if none is
        // enabled the result is null and the safe calls below do nothing.
        val eventAwareAction = XDebuggerSupport.getDebuggerSupports().find {
            it.smartStepIntoHandler.isEnabled(session.project, event)
        }

        eventAwareAction?.smartStepIntoHandler?.perform(session.project, event)
    }

    @Nls
    fun CallTypeProxy.presentation(): String? {
        // The when has no else branch, so it must cover every CallTypeProxy constant; adding a
        // constant means adding a branch here. Normal maps to null, meaning no hint.
        return when (this) {
            CallTypeProxy.Normal -> null
            CallTypeProxy.DebuggerHidden -> RiderDebuggerBundle.message("rider.smart.step.into.hidden.target.message")
            CallTypeProxy.StepThrough -> RiderDebuggerBundle.message("rider.smart.step.into.step.through.target.message")
            CallTypeProxy.Native -> RiderDebuggerBundle.message("rider.smart.step.into.native.target.message")
            CallTypeProxy.IteratorStateMachine -> RiderDebuggerBundle.message("rider.smart.step.into.iterator.target.message")
        }
    }

    fun getDescription(index: Int, value: SmartStepIntoElementProxy, info: SmartStepIntoInfoProxy, canSetNextStatement: Boolean): RichText? {
        val presentation = value.callType.presentation()
        if (presentation != null) {
            val richText = RichText()
            richText.append(presentation, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            return richText
        }
        else if (index < info.currentIndex && canSetNextStatement) {
            val richText = RichText()
            richText.append(RiderDebuggerBundle.message("RiderSmartStepIntoUtils.execute.again"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            return richText
        }
        // A Normal call at or after the current index, or any earlier call when the next statement
        // cannot be set, gets no description.
        return null
    }
}
