// Stand-in for the embedded browser's request and response objects.
package org.cef.network

import org.cef.handler.CefLoadHandler

open class CefRequest(var url: String = "", var method: String = "GET") {
  private val headers = LinkedHashMap<String, String>()
  fun getHeaderMap(map: MutableMap<String, String>) { map.putAll(headers) }
  fun setHeaderMap(map: Map<String, String>) { headers.clear(); headers.putAll(map) }
  override fun toString(): String = "$method $url"
}

open class CefResponse {
  var error: CefLoadHandler.ErrorCode? = null
  var status: Int = 0
  var statusText: String? = null
  var mimeType: String? = null
  val headers = LinkedHashMap<String, String>()
  fun setHeaderMap(map: Map<String, String>) { headers.clear(); headers.putAll(map) }
}
