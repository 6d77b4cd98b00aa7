// Stand-in for the platform's ids of its own tool windows (the Run and Debug ids are also the executors' ids).
package com.intellij.openapi.wm

object ToolWindowId {
  const val RUN: String = "Run"
  const val DEBUG: String = "Debug"
}
