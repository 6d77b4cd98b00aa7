/*
 * Top-level entry point that hands a debug process to the dSYM promotion check.
 */
package com.jetbrains.rider.cpp.debugger.editorNotifiers

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

fun tryPromoteUseMacDebugSymbols(process: CidrDebugProcess) {
  UseMacDebugSymbolsPromoter.tryPromoteUseMacDebugSymbols(process)
}
