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

  val dataContextFromFocusAsync: Promise<DataContext> get() = AsyncPromise<DataContext>().also { it.setResult(getDataContext()) }

  companion object {
    private val manager = DataManager()
    @JvmStatic fun getInstance(): DataManager = manager
  }
}
