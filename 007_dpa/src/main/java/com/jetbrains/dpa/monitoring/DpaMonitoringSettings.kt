package com.jetbrains.dpa.monitoring

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "DpaMonitoringSettings", storages = [Storage("dpaMonitoring.xml")])
class DpaMonitoringSettings : PersistentStateComponent<DpaMonitoringSettings.State> {
  class State {
    var firstShow: Boolean = true
  }

  private var myState = State()

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  companion object {
    fun getInstance(project: Project): DpaMonitoringSettings = project.service()
  }
}
