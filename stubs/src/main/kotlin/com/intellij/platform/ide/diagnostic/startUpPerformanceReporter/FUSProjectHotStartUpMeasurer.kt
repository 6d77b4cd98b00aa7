// Stand-in for the platform's start-up measurements (telemetry only; nothing is measured here).
package com.intellij.platform.ide.diagnostic.startUpPerformanceReporter

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object FUSProjectHotStartUpMeasurer {
  fun getContextElementToPass(): CoroutineContext = EmptyCoroutineContext
  fun firstOpenedEditor(file: VirtualFile, project: Project) {}
}
