// Stand-in host: a job per wire type a part declares (a class whose companion is its IMarshaller): a value built from the run's -Dstandin.wire.* values is written to a buffer and read back.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.UnsafeBuffer
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.string.printToString

object WireTypeJobs {
  /** The wire types of the loaded parts. */
  private val types: List<Pair<String, Class<*>>> by lazy {
    PartClasses.all.filter { it.second.endsWith("\$Companion") }.mapNotNull { (plugin, name) ->
      val companion = PartClasses.load(name) ?: return@mapNotNull null
      if (IMarshaller::class.java.isAssignableFrom(companion)) plugin to PartClasses.load(name.removeSuffix("\$Companion"))!! else null
    }
  }

  fun jobs(): List<Job> = types.map { (plugin, cls) -> Job("wire:" + cls.simpleName, plugin) { _ -> roundTrip(cls) } }

  @Suppress("UNCHECKED_CAST")
  private fun roundTrip(cls: Class<*>): String {
    val marshaller = cls.getField("Companion").get(null) as IMarshaller<Any>
    val value = RunValues.build(cls, "standin.wire") { types.map { it.second } } ?: return "cannot build a ${cls.simpleName} from the run's values"
    val ctx = SerializationCtx(Serializers(IdeRootMarshallersProvider))
    val buffer = UnsafeBuffer()
    val printed = value.printToString().replace(Regex("\\s+"), " ")
    // A value that holds a polymorphic part is written only where the protocol knows its serializer; it can still be cloned.
    val clone = cls.methods.firstOrNull { it.name == "deepClone" && it.parameterCount == 0 }?.let { m ->
      "\ndeep clone: " + m.invoke(value).printToString().replace(Regex("\\s+"), " ")
    } ?: ""
    runCatching { marshaller.write(ctx, buffer, value) }.onFailure { return "$printed\nnot written: ${it.message}$clone" }
    val bytes = buffer.getArray()
    val back = runCatching { marshaller.read(ctx, UnsafeBuffer(bytes)) }
    return "$printed\nwritten: ${bytes.size} bytes\n" +
           back.fold({ "read back: ${it.printToString().replace(Regex("\\s+"), " ")} (equal: ${it == value})" }, { "read failed: ${it::class.java.simpleName}: ${it.message}" }) + clone
  }
}
