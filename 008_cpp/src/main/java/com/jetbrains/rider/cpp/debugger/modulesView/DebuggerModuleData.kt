/*
 * Pairs a module name with its CidrDebuggerModule as one value-compared record.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

data class DebuggerModuleData(val moduleName: String, val cidrDebuggerModule: CidrDebuggerModule)
