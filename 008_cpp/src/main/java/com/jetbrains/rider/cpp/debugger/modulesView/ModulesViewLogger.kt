package com.jetbrains.rider.cpp.debugger.modulesView

import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.getLogger

val modulesViewLogger: Logger = getLogger("#com.jetbrains.rider.cpp.debugger.modulesView")
