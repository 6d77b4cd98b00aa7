// Stand-in for the platform's credential store: user names and passwords kept by attributes.
package com.intellij.credentialStore

/** What a credential is stored under: a service name and, optionally, a user name. */
data class CredentialAttributes(val serviceName: String, val userName: String? = null)

/** A user name and password. */
data class Credentials(val userName: String?, val password: String?)

interface CredentialStore {
  operator fun get(attributes: CredentialAttributes): Credentials?
  operator fun set(attributes: CredentialAttributes, credentials: Credentials?)
}
