/*
 * Declares a file-private logger whose category is the FrontendLocaleAndRegionListener class.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.logger

private val logger = logger<FrontendLocaleAndRegionListener>()
