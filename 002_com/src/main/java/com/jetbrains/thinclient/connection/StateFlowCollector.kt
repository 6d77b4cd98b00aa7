package com.jetbrains.thinclient.connection

import kotlinx.coroutines.flow.StateFlow

/**
 * Hands the connection settings flow over to [ConnectionManager] for the given connection.
 */
internal class StateFlowCollector(
    private val stateFlow: StateFlow<ConnectionSettings?>,
    private val context: ClientConnection
) {
    suspend fun collect() {
        if (!FeatureFlags.isEnabled()) return

        ConnectionManager.collectSettings(stateFlow, context)
    }
}
