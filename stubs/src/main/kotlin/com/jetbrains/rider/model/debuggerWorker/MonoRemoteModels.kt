// Stand-in for the generated start info of a Mono soft-debugger connection.
package com.jetbrains.rider.model.debuggerWorker

/**
 * Connects the debugger to a Mono runtime at [address]:[port]; with [listenForConnections] the
 * debugger listens there and the runtime connects to it instead.
 */
class MonoAttachStartInfo(val address: String, val port: Int, val listenForConnections: Boolean) : DebuggerStartInfoBase()
