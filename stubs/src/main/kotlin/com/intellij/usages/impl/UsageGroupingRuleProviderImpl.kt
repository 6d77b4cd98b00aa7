// Stand-in for the platform's UsageGroupingRuleProviderImpl: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.usages.impl

class UsageGroupingRuleProviderImpl : com.intellij.usages.rules.UsageGroupingRuleProvider
