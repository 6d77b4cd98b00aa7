package com.jetbrains.thinclient

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager

fun getFrontendAppSessionOrNull(): ClientAppSession? = ClientSessionsManager.getAppSession()
