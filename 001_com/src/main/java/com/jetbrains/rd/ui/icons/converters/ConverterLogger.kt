package com.jetbrains.rd.ui.icons.converters

import com.intellij.openapi.diagnostic.Logger

internal val logger: Logger = Logger.getInstance("#com.jetbrains.rd.ui.icons.converters")
