// Stand-in for the protocol platform's opened connection (obfuscated name): a connection that can be closed.
package com.jetbrains.rd.platform.codeWithMe.b.b

interface b : AutoCloseable
