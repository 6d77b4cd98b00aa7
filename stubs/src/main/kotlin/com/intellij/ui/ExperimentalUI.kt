// Stand-in for the platform's new-UI switch: whether the new UI is on, and a one-session override.
package com.intellij.ui

object ExperimentalUI {
  @Volatile private var newUi: Boolean = System.getProperty("standin.newUi", "true").toBoolean()
  @JvmStatic fun isNewUI(): Boolean = NewUiValue.override ?: newUi
  @JvmStatic fun setNewUI(value: Boolean) { newUi = value }
}

object NewUiValue {
  @Volatile internal var override: Boolean? = null
  @JvmStatic fun overrideNewUiForOneRemDevSession(newUi: Boolean) { override = newUi }
}
