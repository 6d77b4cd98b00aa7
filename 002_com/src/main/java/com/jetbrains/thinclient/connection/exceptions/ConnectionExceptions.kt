package com.jetbrains.thinclient.connection.exceptions

/** A failure of the connection that is not retried. */
open class ConnectionException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** The host did not accept the client's credentials. */
class AuthenticationException : ConnectionException("authentication failed")

/** A failure with a message for the user. */
class PresentableException(val presentableMessage: String) : ConnectionException(presentableMessage)

/** The two sides do not speak the same protocol; retried. */
class ProtocolException(message: String) : Exception(message)

/** The attempts ran out. */
class RetryLimitException(val limit: Int, val retries: Int) : ConnectionException("no connection after $retries attempts (limit $limit)")
