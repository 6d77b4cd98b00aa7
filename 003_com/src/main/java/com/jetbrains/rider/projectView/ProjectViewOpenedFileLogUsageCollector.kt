/*
 * Records a usage event when the user opens a file from the project view. Files already open in an
 * editor are skipped. Because of this, calling the extension after the file has been opened logs
 * nothing.
 */
package com.jetbrains.rider.projectView

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ProjectViewOpenedFileLogUsageCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("rider.projectView.file", 1)
  private val OPENED: EventId = GROUP.registerEvent("manually.opened")

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  fun VirtualFile.logFileManuallyOpen(project: Project) {
    val isOpenInEditor = FileEditorManager.getInstance(project).isFileOpen(this)
    // Reopening a file that is already open is not counted.
    if (isOpenInEditor) return
    logOpenedFile(project)
  }

  private fun logOpenedFile(project: Project) {
    OPENED.log(project)
  }
}
