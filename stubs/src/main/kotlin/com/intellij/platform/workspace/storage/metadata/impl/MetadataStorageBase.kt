// Stand-in for the platform's store of workspace-model metadata: what a module registers, by class name, with its hashes.
package com.intellij.platform.workspace.storage.metadata.impl

import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata

abstract class MetadataStorageBase {
  private val metadata = LinkedHashMap<String, FinalClassMetadata>()
  private val hashes = LinkedHashMap<String, Int>()

  protected abstract fun initializeMetadata()
  protected abstract fun initializeMetadataHash()

  protected fun addMetadata(value: FinalClassMetadata) { metadata[value.fqName] = value }
  protected fun addMetadataHash(typeFqn: String, hash: Int) { hashes[typeFqn] = hash }
}
