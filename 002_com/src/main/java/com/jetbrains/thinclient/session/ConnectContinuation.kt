/*
 * Keeps the state of a suspended ConnectionAttempt.connect call, and on resumption stores the
 * result and calls connect again with itself.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
package com.jetbrains.thinclient.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class ConnectContinuation(
    private val `this$0`: ConnectionAttempt,
    `$completion`: Continuation<Any?>?
) : ContinuationImpl(`$completion`) {
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        // Setting the high bit keeps the lower bits of label unchanged, so connect can tell a
        // resumed call from a fresh one.
        label = label or Int.MIN_VALUE
        // Arguments are null; this continuation carries the state back.
        return `this$0`.connect(null, null, null, this)
    }
}
