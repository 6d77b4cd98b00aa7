// Stand-in for the platform's coroutine helpers on lifetimes: background, UI and IO contexts, and promises of deferred results.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/** Runs [action] on a background thread in a coroutine that ends with the lifetime. */
fun Lifetime.launchBackground(action: suspend CoroutineScope.() -> Unit): Job = coroutineScope.launch(Dispatchers.Default, block = action)

/** Runs [action] on the UI thread at once when already there, in a coroutine that ends with the lifetime. */
fun Lifetime.launchOnUiAllowInlining(action: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.EDT, CoroutineStart.UNDISPATCHED, action)

fun <T> Lifetime.startBackgroundAsync(action: suspend CoroutineScope.() -> T): Deferred<T> = coroutineScope.async(Dispatchers.Default, block = action)

/** Runs [action] on the UI thread (in any modal state) in a coroutine that ends with [lifetime]. */
fun <T> startOnUiAnyModalityAsync(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): Deferred<T> =
  lifetime.coroutineScope.async(Dispatchers.EDT, block = action)

/** The deferred result as a promise. */
fun <T> Deferred<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  invokeOnCompletion { error ->
    if (error == null) promise.setResult(getCompleted()) else promise.setError(error)
  }
  return promise
}

suspend fun <T> withUiContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.EDT, action)

/** Runs [action] on the UI thread; it is cancelled when [lifetime] ends. */
suspend fun <T> withUiContext(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T =
  lifetime.coroutineScope.async(Dispatchers.EDT, block = action).await()

suspend fun <T> withBackgroundContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, action)

suspend fun <T> withIOBackgroundContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

suspend fun <T> withSyncIOBackgroundContext(action: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, action)

/** What a block run under a background progress can read: its indicator. */
class BackgroundProgressScope(val indicator: ProgressIndicator, scope: CoroutineScope) : CoroutineScope by scope

/** Runs [action] in the background with a progress titled [title]. */
suspend fun <T> withBackgroundProgressContext(title: String, cancellable: Boolean, project: Project?, action: suspend BackgroundProgressScope.() -> T): T =
  withContext(Dispatchers.Default) {
    val indicator = ProgressIndicatorBase().also { it.text = title; it.start() }
    try {
      BackgroundProgressScope(indicator, this).action()
    }
    finally {
      indicator.stop()
    }
  }
