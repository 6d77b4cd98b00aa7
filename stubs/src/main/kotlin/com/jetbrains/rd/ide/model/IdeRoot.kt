// Stand-in for the generated root of the IDE protocol models: registering it makes the models' marshallers known to a serializer registry.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializers
import java.util.concurrent.CopyOnWriteArrayList

object IdeRoot {
  /** The marshallers of the models this root holds; a model adds its own here. */
  val marshallers: MutableList<IMarshaller<*>> = CopyOnWriteArrayList(listOf(RdAbstractDocumentId, RdTextControlId))

  /** Registers every known model marshaller with [serializers]. */
  fun register(serializers: ISerializers) {
    marshallers.forEach { serializers.register(it) }
  }
}
