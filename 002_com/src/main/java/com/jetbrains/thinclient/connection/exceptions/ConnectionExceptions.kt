package com.jetbrains.thinclient.connection.exceptions

/** A failure of the connection that is not retried. */
open class ConnectionException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class AuthenticationException : ConnectionException("authentication failed")

class PresentableException(val presentableMessage: String) : ConnectionException(presentableMessage)

class ProtocolException(message: String) : Exception(message)

class RetryLimitException(val limit: Int, val retries: Int) : ConnectionException("no connection after $retries attempts (limit $limit)")
