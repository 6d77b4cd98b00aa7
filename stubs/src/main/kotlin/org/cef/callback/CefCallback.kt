// Stand-in for the embedded browser's callback: continue or cancel a pending request.
package org.cef.callback

interface CefCallback {
  fun Continue()
  fun cancel()
}
