/*
 * Shows one monitoring session as three tabs (chart, counters and environment), each wrapping its
 * panel in a CommonPanel inside a MonitoringTabsImpl. bind(CommonModel) feeds the shared model to
 * all three wrappers, while bind(Session) connects each inner panel to its part of the session for
 * the given lifetime. The session field holds the bound session until that lifetime ends.
 * uiDataSnapshot publishes the session's pid, profiling sessions and availability flags, so the
 * toolbar actions attached to every tab can read them. Each tab selection is logged as a usage
 * event.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.ui.tabs.TabInfo
import com.intellij.ui.tabs.TabsListener
import com.intellij.util.ui.JBUI
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.MonitoringUsagesCollector
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_MEMORY_PROFILING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_SAMPLING_PROFILING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_TIMELINE_PROFILING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_MEMORY_PROFILING
import com.jetbrains.dpa.monitoring.actions.SESSION_PERFORMANCE_PROFILING
import com.jetbrains.dpa.monitoring.actions.SESSION_PROCESS_ID
import com.jetbrains.dpa.monitoring.model.CommonModel
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.rd.util.lifetime.Lifetime

class SessionToolWindowPanel(project: Project, parentDisposable: Disposable) : SimpleToolWindowPanel(true) {

  companion object {
    private val logger: Logger = Logger.getInstance(SessionToolWindowPanel::class.java)
  }

  /**
   * Set by bind(session) and reset to null when that binding's lifetime ends; while it is null,
   * uiDataSnapshot puts null under every session key.
   */
  var session: Session? = null

  private val chartPanel = ChartPanel()
  private val counterPanel = CounterPanel()
  private val environmentPanel = ProcessDashboardPanel()

  private val chartCommonPanel = CommonPanel(chartPanel)
  private val counterCommonPanel = CommonPanel(counterPanel)
  private val environmentCommonPanel = CommonPanel(environmentPanel)

  private val tabs = MonitoringTabsImpl(project, parentDisposable)
  /**
   * A single group instance is shared as the toolbar of all three tabs.
   */
  private val actions = ActionManager.getInstance().getAction("MonitoringTool.ToolWindow.Actions") as ActionGroup

  private val chartTab: TabInfo
  private val counterTab: TabInfo
  private val environmentTab: TabInfo

  init {
    border = JBUI.Borders.empty()

    chartTab = tabs.addTab(TabInfo(chartCommonPanel).apply {
      text = MonitoringToolBundle.message("toolwindow.tab.chart")
      setActions(actions, null)
      // Resolves the actions' data context from this panel, which is where uiDataSnapshot
      // publishes the session keys.
      setActionsContextComponent(this@SessionToolWindowPanel)
    })

    counterTab = tabs.addTab(TabInfo(counterCommonPanel).apply {
      text = MonitoringToolBundle.message("toolwindow.tab.counters")
      // Stays hidden until the bound session's counterSession.hasData emits true.
      isHidden = true
      setActions(actions, null)
      setActionsContextComponent(this@SessionToolWindowPanel)
    })

    environmentTab = tabs.addTab(TabInfo(environmentCommonPanel).apply {
      text = MonitoringToolBundle.message("toolwindow.tab.environment")
      setActions(actions, null)
      setActionsContextComponent(this@SessionToolWindowPanel)
    })

    setContent(tabs)

    tabs.addListener(object : TabsListener {
      override fun selectionChanged(oldSelection: TabInfo?, newSelection: TabInfo?) {
        // Matches the selected tab by identity against the three stored TabInfo objects; a null
        // selection returns without logging.
        val contentType = when (newSelection ?: return) {
          chartTab -> MonitoringUsagesCollector.ContentType.Chart
          counterTab -> MonitoringUsagesCollector.ContentType.Counters
          environmentTab -> MonitoringUsagesCollector.ContentType.Environment
          else -> throw Exception("Unknown monitoring tab")
        }
        MonitoringUsagesCollector.TAB_ACTIVATED.log(contentType)
      }
    })
  }

  /**
   * All three wrappers receive the same model and lifetime.
   */
  fun bind(commonModel: CommonModel, lifetime: Lifetime) {
    chartCommonPanel.bind(commonModel, lifetime)
    counterCommonPanel.bind(commonModel, lifetime)
    environmentCommonPanel.bind(commonModel, lifetime)
  }

  fun bind(session: Session, lifetime: Lifetime) {
    logger.trace("bind pid:" + session.pid)

    this.session = session

    chartPanel.bind(session.chartSession, lifetime)
    counterPanel.bind(session.counterSession, lifetime)
    // Shows the counters tab while counter data exists and hides it again whenever hasData turns
    // false.
    session.counterSession.hasData.advise(lifetime) { hasData ->
      counterTab.isHidden = !hasData
    }
    environmentPanel.bind(session, lifetime)

    // Each profiling state change re-applies the action group, so the toolbar picks up the new
    // state.
    session.performanceProfilingSession.onStateChanged.advise(lifetime) {
      updateActions()
    }

    // Initial refresh, so the actions reflect the new session before any profiling state change
    // arrives.
    updateActions()

    // Once this lifetime ends, the panel drops the session, and actions then see null values.
    lifetime.onTermination {
      logger.trace("unbind pid:" + session.pid)
      this.session = null
    }
  }

  /**
   * Re-applies the group only to the currently selected tab; the other tabs keep what was set on
   * them earlier.
   */
  private fun updateActions() {
    tabs.selectedInfo?.run {
      setActions(actions, null)
      setActionsContextComponent(this@SessionToolWindowPanel)
    }
  }

  /**
   * Availability flags are recomputed on every snapshot rather than cached.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    sink[SESSION_PROCESS_ID] = session?.pid
    sink[SESSION_PERFORMANCE_PROFILING] = session?.performanceProfilingSession
    sink[SESSION_MEMORY_PROFILING] = session?.memoryProfilingSession
    sink[SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE] = session?.isStackTraceCollectingAvailable()
    sink[SESSION_IS_MEMORY_PROFILING_AVAILABLE] = session?.isMemoryProfilingAvailable()
    sink[SESSION_IS_SAMPLING_PROFILING_AVAILABLE] = session?.isSamplingProfilingAvailable()
    sink[SESSION_IS_TIMELINE_PROFILING_AVAILABLE] = session?.isTimelineProfilingAvailable()
  }
}
