/*
 * Defines the monitoring settings page, with its display name taken from the bundle and a fixed
 * page id and help topic.
 */
package com.jetbrains.dpa.monitoring

import com.jetbrains.rider.settings.simple.SimpleOptionsPage

class OptionsPage : SimpleOptionsPage(
  MonitoringToolBundle.message("dpa.monitoring.options.page.name"),
  "MonitoringPageId"

) {
  override fun getId(): String {
    return pageId
  }

  override fun getHelpTopic(): String {
    return "Monitoring"
  }
}
