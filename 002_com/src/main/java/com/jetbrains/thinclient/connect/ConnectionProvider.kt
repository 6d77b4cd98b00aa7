/*
 * Defines a provider contract that pairs a URI acceptance check with opening a connection inside a
 * caller-supplied coroutine scope, plus a shared default provider.
 */
package com.jetbrains.thinclient.connect

import com.jetbrains.rd.platform.codeWithMe.b.b.b
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus
import java.net.URI

@ApiStatus.Internal
@ApiStatus.Experimental
interface ConnectionProvider {
    fun accepts(uri: URI): Boolean
    fun openConnection(scope: CoroutineScope) : b

    companion object {
        /**
         * JvmField exposes DEFAULT to Java as a plain static field holding the
         * DefaultConnectionProvider object.
         */
        @JvmField
        val DEFAULT : DefaultConnectionProvider = DefaultConnectionProvider
    }
}
