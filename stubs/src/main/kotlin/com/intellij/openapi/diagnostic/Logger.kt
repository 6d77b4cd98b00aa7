// Stand-in for the platform's Logger: lines go to stdout.
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
  @get:JvmName("debugEnabled")
  val isDebugEnabled: Boolean get() = System.getProperty("standin.debug") != null
  /** The getter form callers also write. */
  open fun isDebugEnabled(): Boolean = isDebugEnabled
  open val isTraceEnabled: Boolean get() = false

  private fun out(level: String, message: Any?, t: Throwable?) {
    println("[$level] $category: ${message ?: ""}")
    t?.let { println("  ${it::class.java.name}: ${it.message}") }
  }

  open fun trace(message: String?) { if (isTraceEnabled) out("TRACE", message, null) }
  open fun trace(t: Throwable?) { if (isTraceEnabled) out("TRACE", null, t) }
  open fun debug(message: String?) { if (isDebugEnabled) out("DEBUG", message, null) }
  open fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) out("DEBUG", message, t) }
  open fun debug(t: Throwable?) { if (isDebugEnabled) out("DEBUG", null, t) }
  open fun info(message: String?) = out("INFO", message, null)
  open fun info(message: String?, t: Throwable?) = out("INFO", message, t)
  open fun info(t: Throwable?) = out("INFO", null, t)
  open fun warn(message: String?) = out("WARN", message, null)
  open fun warn(message: String?, t: Throwable?) = out("WARN", message, t)
  open fun warn(t: Throwable?) = out("WARN", null, t)
  open fun error(message: String?) = out("ERROR", message, null)
  open fun error(message: String?, t: Throwable?) = out("ERROR", message, t)
  open fun error(t: Throwable?) = out("ERROR", null, t)

  /** The logger's category. */
  override fun toString(): String = category

  companion object {
    @JvmStatic fun getInstance(category: String): Logger = Logger(category)
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(this::class.java)

inline fun Logger.debug(lazyMessage: () -> String) { if (isDebugEnabled) debug(lazyMessage()) }

inline fun Logger.trace(lazyMessage: () -> String) { if (isTraceEnabled) trace(lazyMessage()) }

/** Runs [block]; an exception is logged as an error and null returned. */
inline fun <T> Logger.runAndLogException(block: () -> T): T? =
  try { block() } catch (e: kotlin.coroutines.cancellation.CancellationException) { throw e } catch (e: Throwable) { error(e); null }

/** The value, or null after logging the failure (a cancellation is thrown on). */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { e ->
  if (e is kotlin.coroutines.cancellation.CancellationException) throw e
  logger.error(e)
}.getOrNull()

/** The logger of the calling file. */
@Suppress("NOTHING_TO_INLINE")
inline fun fileLogger(): Logger = Logger.getInstance(java.lang.invoke.MethodHandles.lookup().lookupClass())
