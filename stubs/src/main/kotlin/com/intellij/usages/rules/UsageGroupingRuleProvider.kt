// Stand-in for the platform's UsageGroupingRuleProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.usages.rules

import com.intellij.openapi.extensions.ExtensionPointName

interface UsageGroupingRuleProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<UsageGroupingRuleProvider>("com.intellij.usageGroupingRuleProvider")
  }
}
