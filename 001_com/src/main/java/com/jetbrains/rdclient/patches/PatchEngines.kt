package com.jetbrains.rdclient.patches

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.ide.requests.RdPatchEngine

internal val logger: Logger = Logger.getInstance("#com.jetbrains.rdclient.patches")

fun ClientAppSession.getEngine(): RdPatchEngine = FrontendPatchEngineHost.getInstance(this).engine

@JvmName("engineOf")
fun getEngine(session: ClientAppSession): RdPatchEngine = session.getEngine()

@get:JvmName("engineProperty")
val ClientAppSession.engine: RdPatchEngine get() = getEngine()

val isPatchEngineEnabled: Boolean get() = Registry.`is`("rdclient.patch.engine.enabled", true)

@JvmName("patchEngineEnabled")
fun isPatchEngineEnabled(): Boolean = isPatchEngineEnabled
