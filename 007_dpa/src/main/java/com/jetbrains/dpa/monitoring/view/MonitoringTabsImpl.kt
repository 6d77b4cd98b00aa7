/*
 * Platform tab container whose header is reported as at least 41 high, whatever the base class
 * would compute.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.tabs.impl.JBTabsImpl

// Tabs with a fixed minimum header height
class MonitoringTabsImpl(project: Project, parentDisposable: Disposable) : JBTabsImpl(project, parentDisposable) {
    override fun minHeaderHeight(): Int {
        return 41
    }
}
