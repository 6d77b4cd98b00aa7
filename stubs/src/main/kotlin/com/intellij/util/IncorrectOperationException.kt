// Stand-in for the platform's exception for an operation that may not be done.
package com.intellij.util

open class IncorrectOperationException(message: String? = null) : RuntimeException(message)
