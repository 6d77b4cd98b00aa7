package com.jetbrains.rider.debugger.attach.remoting.tools

import com.jetbrains.rider.debugger.attach.remoting.tools.local.LocalDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools

/** The debugger tools of one remote attach: the copy downloaded here and the copy on the remote machine. */
data class DebuggerTools(val local: LocalDebuggerTools, val remote: RemoteDebuggerTools)
