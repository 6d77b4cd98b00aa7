// Stand-in for the client's kinds of highlighting daemons.
package com.jetbrains.rdclient.daemon

enum class DaemonKind { Backend, Frontend }
