// Stand-in for the platform's startup hook that runs before run configurations marked "run on startup" start.
package com.intellij.execution.startup

interface BeforeRunStartupTasks {
  suspend fun beforeRun()
}
