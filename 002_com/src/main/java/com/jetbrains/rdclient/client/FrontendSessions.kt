package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager

/** The frontend's application session, or null when there is none. */
fun Application.getFrontendSessionOrNull(): ClientAppSession? = ClientSessionsManager.getAppSession()
