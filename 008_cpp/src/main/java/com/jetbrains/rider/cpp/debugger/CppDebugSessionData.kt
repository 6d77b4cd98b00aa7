package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Data kept per native debug session.
 */
object CppDebugSessionData {
  private val sessionLifetimeKey = Key<LifetimeDefinition>("riderCppDebugSessionLifetime")

  /**
   * A lifetime that ends when the process's session stops. It is made on the first call and shared
   * by every later call for the same process.
   */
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
