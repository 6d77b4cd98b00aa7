// Stand-in for the platform's applyIf: applies a step only when a condition holds.
package com.intellij.util

inline fun <T> T.applyIf(condition: Boolean, body: T.() -> T): T = if (condition) body() else this
