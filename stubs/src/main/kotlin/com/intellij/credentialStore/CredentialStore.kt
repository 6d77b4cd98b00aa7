// Stand-in for the platform's credential store: user names and passwords kept by attributes.
package com.intellij.credentialStore

/** What a credential is stored under: a service name and, optionally, a user name. */
data class CredentialAttributes(val serviceName: String, val userName: String? = null)

/** A user name and password. */
data class Credentials(val userName: String?, val password: String?) {
  fun getPasswordAsString(): String? = password
}

interface CredentialStore {
  operator fun get(attributes: CredentialAttributes): Credentials?
  operator fun set(attributes: CredentialAttributes, credentials: Credentials?)
  fun getPassword(attributes: CredentialAttributes): String? = get(attributes)?.password
  fun setPassword(attributes: CredentialAttributes, password: String?) = set(attributes, password?.let { Credentials(attributes.userName, it) })
}

/** A store kept in memory for the IDE's session. */
class InMemoryCredentialStore : CredentialStore {
  private val map = java.util.concurrent.ConcurrentHashMap<CredentialAttributes, Credentials>()
  override fun get(attributes: CredentialAttributes): Credentials? = map[attributes]
  override fun set(attributes: CredentialAttributes, credentials: Credentials?) {
    if (credentials == null) map.remove(attributes) else map[attributes] = credentials
  }
}
