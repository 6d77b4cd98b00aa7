// Stand-in for the platform's UI data providers: a component puts the data its actions read into a sink.
package com.intellij.openapi.actionSystem

interface DataSink {
  operator fun <T : Any> set(key: DataKey<T>, data: T?)
}

interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)
}

/** A sink that keeps what it is given, and a data context that reads it. */
class MapDataSink : DataSink {
  val values = LinkedHashMap<String, Any?>()
  override fun <T : Any> set(key: DataKey<T>, data: T?) { values[key.name] = data }

  companion object {
    @JvmStatic fun snapshot(provider: UiDataProvider): MapDataSink = MapDataSink().also { provider.uiDataSnapshot(it) }
  }
}
