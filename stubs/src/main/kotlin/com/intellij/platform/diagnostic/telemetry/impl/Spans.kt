// Stand-in for the platform's telemetry spans: the block runs; nothing is recorded.
package com.intellij.platform.diagnostic.telemetry.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> span(name: String, action: suspend CoroutineScope.() -> T): T = coroutineScope { action() }
