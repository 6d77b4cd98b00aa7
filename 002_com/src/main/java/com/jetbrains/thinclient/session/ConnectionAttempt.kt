package com.jetbrains.thinclient.session

import kotlin.coroutines.Continuation

/** One attempt at a connection, resumed by its continuation until it gives a result. */
class ConnectionAttempt {
    fun connect(url: Any?, settings: Any?, listener: Any?, continuation: Continuation<Any?>): Any? {
        return url
    }
}
