// Stand-in for the platform's activity counter, which tells toolbars to update their actions.
package com.intellij.ide

class ActivityTracker {
  @Volatile var count: Int = 0
    private set

  fun inc() { synchronized(this) { count++ } }

  companion object {
    private val tracker = ActivityTracker()
    @JvmStatic fun getInstance(): ActivityTracker = tracker
  }
}
