// Stand-in for the protocol platform's session fingerprints: the sessions a log folder belongs to, read from its JSON file.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.nio.file.Files
import java.nio.file.Path

data class Fingerprint(val fingerprint: String)

class FingerprintJsonManager {
  /** The fingerprints in the file: a JSON array of objects with a "fingerprint", or an object holding such an array. */
  fun getFingerprints(file: Path, createIfMissing: Boolean): List<Fingerprint> {
    if (!Files.exists(file)) {
      if (createIfMissing) Files.writeString(file, "[]")
      return emptyList()
    }
    val root = Json.parseToJsonElement(Files.readString(file))
    val items = when (root) {
      is JsonArray -> root
      is JsonObject -> root.values.firstOrNull { it is JsonArray }?.jsonArray ?: JsonArray(emptyList())
      else -> JsonArray(emptyList())
    }
    return items.mapNotNull { (it as? JsonObject)?.get("fingerprint")?.jsonPrimitive?.content }.map(::Fingerprint)
  }

  companion object {
    const val SESSIONS_JSON = "sessions.json"
  }
}
