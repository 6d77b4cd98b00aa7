// Stand-in for the platform's debug process starters: make the debug process of a new session.
package com.intellij.xdebugger

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}
