// Stand-in for the platform's Application and ApplicationManager.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.ServiceStore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import standin.Host
import java.util.concurrent.Callable
import javax.swing.SwingUtilities

interface Application : ComponentManager {
  val isDispatchThread: Boolean
  val isUnitTestMode: Boolean
  val isHeadlessEnvironment: Boolean
  fun invokeLater(runnable: Runnable)
  /** As [invokeLater]; the modality is where the real platform lets it run. */
  fun invokeLater(runnable: Runnable, state: ModalityState) = invokeLater(runnable)
  /** As [invokeLater], skipped when [expired] holds by then (e.g. the project was closed). */
  fun invokeLater(runnable: Runnable, expired: com.intellij.openapi.util.Condition<*>) =
    invokeLater { @Suppress("UNCHECKED_CAST") if (!(expired as com.intellij.openapi.util.Condition<Any?>).value(null)) runnable.run() }
  fun invokeAndWait(runnable: Runnable)
  fun executeOnPooledThread(runnable: Runnable): java.util.concurrent.Future<*>
  fun <T> executeOnPooledThread(callable: Callable<T>): java.util.concurrent.Future<T>
  fun runReadAction(runnable: Runnable)
  fun <T> runReadAction(computable: com.intellij.openapi.util.Computable<T>): T
  fun runWriteAction(runnable: Runnable)
  fun assertIsDispatchThread() {}
  /** Checks that the caller is not on the UI thread (this host does not enforce it). */
  fun assertIsNonDispatchThread() {}
  fun assertReadAccessAllowed() {}
  /** The extension points of the application. */
  val extensionArea: com.intellij.openapi.extensions.ExtensionsArea get() = com.intellij.openapi.extensions.Extensions.getRootArea()
}

class ApplicationImpl : UserDataHolderBase(), Application {
  private val store = object : ServiceStore({ Host.applicationServices }, Service.Level.APP) {
    override val ownerProject: Project? get() = null
  }
  override val messageBus: MessageBus = MessageBus(null) { Host.applicationListeners }
  override var isDisposed: Boolean = false
  override fun <T> getService(serviceClass: Class<T>): T = store.service(serviceClass)
  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = store.ifCreated(serviceClass)
  override val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()
  override val isUnitTestMode: Boolean get() = System.getProperty("standin.unitTest") != null
  override val isHeadlessEnvironment: Boolean get() = java.awt.GraphicsEnvironment.isHeadless()
  private val pool = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "pooled").apply { isDaemon = true } }
  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  override fun invokeAndWait(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }
  override fun executeOnPooledThread(runnable: Runnable): java.util.concurrent.Future<*> = pool.submit(runnable)
  override fun <T> executeOnPooledThread(callable: Callable<T>): java.util.concurrent.Future<T> = pool.submit(callable)
  override fun runReadAction(runnable: Runnable) = runnable.run()
  override fun <T> runReadAction(computable: com.intellij.openapi.util.Computable<T>): T = computable.compute()
  override fun runWriteAction(runnable: Runnable) = runnable.run()
  override fun dispose() { isDisposed = true }
}

object ApplicationManager {
  private var application: Application? = null

  @JvmStatic
  @Synchronized
  fun getApplication(): Application = application ?: run {
    Host.boot()
    ApplicationImpl().also { application = it }
  }
}
