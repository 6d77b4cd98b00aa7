// Stand-in for the protocol platform's provider of the IDE root models' marshallers.
package com.jetbrains.rd.protocol

object IdeRootMarshallersProvider
