package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

object CppDebugSessionData {
  private val sessionLifetimeKey = Key<LifetimeDefinition>("riderCppDebugSessionLifetime")

  fun getSessionLifetime(process: CidrDebugProcess): Lifetime {
    process.getUserData(sessionLifetimeKey)?.let { return it }
    synchronized(process) {
      process.getUserData(sessionLifetimeKey)?.let { return it }
      val lifetime = LifetimeDefinition()
      process.putUserData(sessionLifetimeKey, lifetime)
      process.session.addSessionListener(object : XDebugSessionListener {
        override fun sessionStopped() {
          lifetime.terminate()
        }
      })
      return lifetime
    }
  }
}
