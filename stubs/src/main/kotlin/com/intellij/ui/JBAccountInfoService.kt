// Stand-in for the platform's account-information service types: account data, licence lists, service configuration, auth-state events.
package com.intellij.ui

import com.intellij.util.messages.Topic
import java.time.Instant

interface JBAccountInfoService {
  class JBAData(val id: String?, loginName: String?, val email: String?, val presentableName: String?)

  enum class LicenseKind { STANDARD, TRIAL, FREE }

  enum class LicenseeType { INDIVIDUAL, COMPANY, STUDENT, CLASSROOM, UNKNOWN }

  enum class LicensePack { NONE, ALL_PRODUCTS_PACK, DOTULTIMATE, STUDENT }

  class JbaLicense(val licenseId: String?, val productCode: String?, val kind: LicenseKind?, val licensedTo: LicenseeType?,
                   val pack: LicensePack?, licenseeName: String?, expiresOn: Instant?)

  sealed class LicenseListResult {
    class LicenseList(val licenses: List<JbaLicense>) : LicenseListResult()
  }

  class JbaOAuthProvider(val providerUrl: String?, val authorizationUrl: String?, val tokenUrl: String?, val type: String?)

  class JbaServiceConfiguration(val siteId: String?, val apiClientId: String?, val apiClientSecret: String?,
                                oauthProviders: List<JbaOAuthProvider>)

  interface AuthStateListener {
    fun authStateChanged(newData: JBAData?)

    companion object {
      @JvmField val TOPIC: Topic<AuthStateListener> = Topic(AuthStateListener::class.java)
    }
  }
}
