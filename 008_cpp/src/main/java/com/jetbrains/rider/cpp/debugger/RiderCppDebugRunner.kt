package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.executors.DefaultDebugExecutor
import com.jetbrains.rider.cpp.run.RiderCppProgramRunner

class RiderCppDebugRunner : RiderCppProgramRunner(DefaultDebugExecutor.EXECUTOR_ID)
