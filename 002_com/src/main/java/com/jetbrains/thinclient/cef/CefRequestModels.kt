package com.jetbrains.thinclient.cef

import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefRequestModel
import org.cef.network.CefRequest

fun CefRequest.toModel(): RdCefRequestModel {
    val headers = LinkedHashMap<String, String>()
    getHeaderMap(headers)
    return RdCefRequestModel(url, method, headers.map { (name, value) -> RdCefHeader(name, value) })
}
