package com.jetbrains.rider.web.iis

class IisExpressEnvironmentService {
    data class IisExpressApplicationInfo(val use64Bit: Boolean, val applicationUrl: String)
}
