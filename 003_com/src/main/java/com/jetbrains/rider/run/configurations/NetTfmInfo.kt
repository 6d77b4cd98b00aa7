/*
 * Holds a parsed target framework moniker with its major version and platform.
 */
package com.jetbrains.rider.run.configurations

data class NetTfmInfo(val tfmString: String, val majorVersion: Int, val platform: String?, val isNetFramework: Boolean)
