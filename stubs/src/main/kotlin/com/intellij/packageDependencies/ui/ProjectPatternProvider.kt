// Stand-in for the platform's ProjectPatternProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.packageDependencies.ui

class ProjectPatternProvider : PatternDialectProvider()
