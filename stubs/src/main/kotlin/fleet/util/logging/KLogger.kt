// Stand-in for the logging facade of `fleet.util.logging`: hands on to the platform logger stand-in.
package fleet.util.logging

import com.intellij.openapi.diagnostic.Logger

class KLogger(private val delegate: Logger) {
  val isTraceEnabled: Boolean get() = delegate.isTraceEnabled
  val isWarnEnabled: Boolean get() = true
  fun trace(message: String) = delegate.trace(message)
  fun warn(t: Throwable?, message: String) = delegate.warn(message, t)
  fun warn(message: String) = delegate.warn(message)
}

inline fun <reified T : Any> logger(): KLogger = KLogger(Logger.getInstance(T::class.java))
