// Stand-in for the platform's user-data helpers of components: the data is kept in the component's client properties.
package com.intellij.openapi.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.util.Key
import javax.swing.JComponent

fun <T> JComponent.putUserData(key: Key<T>, data: T?) = UiUtils.putUserData(this, key, data)

fun <T> ConsoleViewImpl.putUserData(key: Key<T>, data: T?) = component.putUserData(key, data)
