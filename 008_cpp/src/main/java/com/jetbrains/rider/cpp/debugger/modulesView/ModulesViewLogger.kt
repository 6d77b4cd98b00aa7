package com.jetbrains.rider.cpp.debugger.modulesView

import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.getLogger

/**
 * One logger for the native Modules view and the module tracking that feeds it.
 */
val modulesViewLogger: Logger = getLogger("#com.jetbrains.rider.cpp.debugger.modulesView")
