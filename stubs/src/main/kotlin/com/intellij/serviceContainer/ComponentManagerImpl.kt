// Stand-in for the platform's component manager implementation: a component manager with a coroutine scope of its own.
package com.intellij.serviceContainer

import com.intellij.openapi.components.ComponentManager
import kotlinx.coroutines.CoroutineScope

interface ComponentManagerImpl : ComponentManager {
  val coroutineScope: CoroutineScope
}
