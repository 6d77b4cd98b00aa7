package com.jetbrains.rider.debugger.attach.remoting.tools

import com.jetbrains.rider.debugger.attach.remoting.tools.local.LocalDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools

data class DebuggerTools(val local: LocalDebuggerTools, val remote: RemoteDebuggerTools)
