// Stand-in for the platform's saving of settings and documents: this host keeps none unsaved, so a scheduled save only records the request.
package com.intellij.ide

import com.intellij.openapi.project.Project

class SaveAndSyncHandler {
  class SaveTask(val project: Project?, forceSavingAllSettings: Boolean = false)

  val scheduled = java.util.concurrent.CopyOnWriteArrayList<SaveTask>()

  fun scheduleSave(task: SaveTask) { scheduled += task }

  companion object {
    private val instance = SaveAndSyncHandler()
    @JvmStatic fun getInstance(): SaveAndSyncHandler = instance
  }
}
