package com.jetbrains.thinclient.connection.errors

/** The host refused or dropped the session. */
class RemoteProxyBase(message: String) : Exception(message)
