package com.jetbrains.rider.web.iis

/** What the IIS Express environment is asked about an application. */
class IisExpressEnvironmentService {
  /** An application served by IIS Express: the process bitness and its main URL (for example, for its HTTPS certificate). */
  data class IisExpressApplicationInfo(val use64Bit: Boolean, val applicationUrl: String) {
    val isHttps: Boolean get() = applicationUrl.startsWith("https://", ignoreCase = true)
  }
}
