// Stand-in for the platform's workspace-model metadata: descriptions of entity source classes and their properties.
package com.intellij.platform.workspace.storage.metadata.model

sealed class ValueTypeMetadata {
  sealed class SimpleType : ValueTypeMetadata() {
    data class CustomType(val typeMetadata: FinalClassMetadata, val isNullable: Boolean) : SimpleType()
  }
}

data class OwnPropertyMetadata(val name: String, val valueType: ValueTypeMetadata, val isComputable: Boolean, val withDefault: Boolean,
                               val isOpen: Boolean, val isKey: Boolean)

sealed class FinalClassMetadata {
  abstract val fqName: String

  data class ObjectMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val supertypes: List<String>) : FinalClassMetadata()
  data class KnownClass(override val fqName: String) : FinalClassMetadata()
}
