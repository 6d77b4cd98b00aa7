package com.jetbrains.dpa

/**
 * How far the DPA integration is switched on, from the registry value dpa.IntegrationLevel.
 */
enum class IntegrationLevel {
    Disabled,
    Full
}
