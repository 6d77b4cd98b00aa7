// Stand-in for the protocol framework's logger: lines at or above the level set by standin.rd.logLevel (Info by default) go to stdout.
package com.jetbrains.rd.util

interface Logger {
  fun log(level: LogLevel, message: Any?, throwable: Throwable?)
  fun isEnabled(level: LogLevel): Boolean
}

class ConsoleLogger(private val category: String) : Logger {
  private val minLevel = System.getProperty("standin.rd.logLevel")?.let { n -> LogLevel.values().firstOrNull { it.name.equals(n, true) } } ?: LogLevel.Info
  override fun isEnabled(level: LogLevel): Boolean = level >= minLevel
  override fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
    if (!isEnabled(level)) return
    println("[$level] $category: ${message ?: ""}")
    throwable?.let { println("  ${it::class.java.name}: ${it.message}") }
  }
}

fun getLogger(category: String): Logger = ConsoleLogger(category)

inline fun <reified T> getLogger(): Logger = getLogger(T::class.java.name)

inline fun Logger.trace(msg: () -> Any?) { if (isEnabled(LogLevel.Trace)) log(LogLevel.Trace, msg(), null) }
inline fun Logger.debug(msg: () -> Any?) { if (isEnabled(LogLevel.Debug)) log(LogLevel.Debug, msg(), null) }
inline fun Logger.info(msg: () -> Any?) { if (isEnabled(LogLevel.Info)) log(LogLevel.Info, msg(), null) }
inline fun Logger.warn(msg: () -> Any?) { if (isEnabled(LogLevel.Warn)) log(LogLevel.Warn, msg(), null) }
inline fun Logger.error(msg: () -> Any?) { if (isEnabled(LogLevel.Error)) log(LogLevel.Error, msg(), null) }
fun Logger.error(message: String?, throwable: Throwable?) = log(LogLevel.Error, message, throwable)
