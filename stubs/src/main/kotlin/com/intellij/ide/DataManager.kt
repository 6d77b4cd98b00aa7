// Stand-in for the platform's data manager: the data context of a component is what it and its parents provide.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.awt.Component
import java.awt.KeyboardFocusManager

open class DataManager {
  fun getDataContext(component: Component?): DataContext {
    var c = component
    val sinks = ArrayList<MapDataSink>()
    while (c != null) {
      if (c is UiDataProvider) sinks += MapDataSink.snapshot(c)
      c = c.parent
    }
    return DataContext { id -> sinks.firstOrNull { it.values.containsKey(id) }?.values?.get(id) }
  }

  fun getDataContext(): DataContext = getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner)

  @get:JvmName("dataContextOfFocus")
  val dataContext: DataContext get() = getDataContext()

  /** The focused component's context; with nothing focused (this host shows no frame), that of the last opened project's frame. */
  val dataContextFromFocusAsync: Promise<DataContext> get() = AsyncPromise<DataContext>().also { promise ->
    val focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
    val project = com.intellij.openapi.project.ProjectManager.getInstance().openProjects.lastOrNull()
    promise.setResult(if (focused != null || project == null) getDataContext(focused)
                      else DataContext { id -> if (id == com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.name) project else null })
  }

  companion object {
    private val manager = DataManager()
    @JvmStatic fun getInstance(): DataManager = manager
  }
}
