package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.executors.DefaultDebugExecutor
import com.jetbrains.rider.cpp.run.RiderCppProgramRunner

/** Debugs a C++ project: see [RiderCppProgramRunner]. */
class RiderCppDebugRunner : RiderCppProgramRunner(DefaultDebugExecutor.EXECUTOR_ID)
