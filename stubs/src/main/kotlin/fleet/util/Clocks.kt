// Stand-in for the vector clocks of `fleet.util` and the context mark that turns causality off for a call.
package fleet.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A vector clock in its compact form: the latest timestamp seen of each replica. */
data class CompressedVectorClock(val clock: Map<String, Long>) {
  companion object {
    fun serializer(): KSerializer<CompressedVectorClock> = object : KSerializer<CompressedVectorClock> {
      private val map = MapSerializer(String.serializer(), Long.serializer())
      override val descriptor: SerialDescriptor get() = map.descriptor
      override fun serialize(encoder: Encoder, value: CompressedVectorClock) = map.serialize(encoder, value.clock)
      override fun deserialize(decoder: Decoder): CompressedVectorClock = CompressedVectorClock(map.deserialize(decoder))
    }
  }
}

/** A vector clock: the latest timestamp seen of each replica. */
class VectorClock(val clock: Map<String, Long>) {
  fun compressed(): CompressedVectorClock = CompressedVectorClock(clock)
}

/** Marks a coroutine whose calls carry no causality data. */
object WithoutCausalityContextElement : AbstractCoroutineContextElement(WithoutCausalityContextElement), CoroutineContext.Key<WithoutCausalityContextElement>
