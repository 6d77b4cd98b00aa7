// Stand-in for the protocol platform's provider of the IDE root models' marshallers: the generated models of the loaded parts (each model's companion is its marshaller) and those added to IdeRoot.
package com.jetbrains.rd.protocol

import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IMarshallersProvider
import com.jetbrains.rd.ide.model.IdeRoot
import standin.PartClasses

object IdeRootMarshallersProvider : IMarshallersProvider {
  override val marshallers: List<IMarshaller<*>> by lazy {
    PartClasses.all.map { it.second }.filter { it.endsWith("\$Companion") && PartClasses.load(it)?.let(IMarshaller::class.java::isAssignableFrom) == true }
      .mapNotNull { runCatching { PartClasses.load(it.removeSuffix("\$Companion"))!!.getField("Companion").get(null) as IMarshaller<*> }.getOrNull() } + IdeRoot.marshallers
  }
}
