package com.jetbrains.thinclient.session

import kotlin.coroutines.Continuation

class ConnectionAttempt {
    fun connect(url: Any?, settings: Any?, listener: Any?, continuation: Continuation<Any?>): Any? {
        return url
    }
}
