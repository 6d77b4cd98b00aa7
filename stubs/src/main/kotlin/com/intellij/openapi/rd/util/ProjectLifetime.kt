// Stand-in for the platform's lifetimes of components: a project's lifetime ends when the project is disposed; coroutines on the UI thread.
package com.intellij.openapi.rd.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val lifetimes = java.util.WeakHashMap<Disposable, LifetimeDefinition>()

/** Ends when the project, the application or any other disposable is disposed. */
val Disposable.lifetime: Lifetime
  get() = synchronized(lifetimes) {
    lifetimes[this] ?: LifetimeDefinition().also { def ->
      lifetimes[this] = def
      Disposer.register(this, Disposable { def.terminate() })
    }
  }

/** Runs [action] on the UI thread in a coroutine that ends with the lifetime. */
fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.EDT, start, action)
