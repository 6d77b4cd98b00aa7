// Stand-in for the remote-development downloader's HTTP error: a failed request with a message to show.
package com.intellij.remoteDev.downloader.exceptions

class ErrorHttpResponseException(val statusCode: Int, val presentableMessage: String) : Exception(presentableMessage)
