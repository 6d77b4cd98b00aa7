// Stand-in for the platform's coroutine dispatcher of the event dispatch thread.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor
import javax.swing.SwingUtilities

private val edtDispatcher: CoroutineDispatcher by lazy {
  Executor { r -> if (SwingUtilities.isEventDispatchThread()) r.run() else SwingUtilities.invokeLater(r) }.asCoroutineDispatcher()
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = edtDispatcher
