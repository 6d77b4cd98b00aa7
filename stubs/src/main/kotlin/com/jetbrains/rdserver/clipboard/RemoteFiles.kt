// Stand-in for the protocol platform's addresses of client files handed to the backend.
package com.jetbrains.rdserver.clipboard

import com.jetbrains.codeWithMe.model.RemoteFileAddress

fun toRemoteFileAddress(path: String): RemoteFileAddress = RemoteFileAddress(path.replace('\\', '/'))
