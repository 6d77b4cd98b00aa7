package com.jetbrains.thinclient.session

import kotlin.coroutines.Continuation

/** One attempt at a connection, resumed by its continuation until it gives a result. */
class ConnectionAttempt {
  @Volatile var resumes: Int = 0
    private set

  /** A step of the attempt; the arguments of the first step are absent when a continuation resumes it. */
  fun connect(url: Any?, settings: Any?, listener: Any?, continuation: Continuation<Any?>): Any? {
    resumes++
    return url
  }
}
