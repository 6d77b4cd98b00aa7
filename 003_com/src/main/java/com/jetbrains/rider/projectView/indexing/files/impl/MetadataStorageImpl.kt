/*
 * Registers workspace-storage metadata for four entity source classes, and a hash for each of five
 * class names. initializeMetadata adds one object metadata entry per class, each with a single
 * virtualFileUrl property typed as VirtualFileUrl. Each entry also lists the supertype names that
 * entry declares. initializeMetadataHash then pairs a fixed integer with each class name, and the
 * base EntitySource gets a hash here without a metadata entry of its own.
 */
package com.jetbrains.rider.projectView.indexing.files.impl

import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

object MetadataStorageImpl : MetadataStorageBase() {
  override fun initializeMetadata() {
    // The first three entries reuse this list, so they declare both the Rider entity source and
    // the base EntitySource as supertypes.
    val duplicatedEntitySources = listOf("com.jetbrains.rider.projectView.workspace.RiderEntitySource", "com.intellij.platform.workspace.storage.EntitySource")
    // The class name string must match the fully qualified name of the object, and the property
    // name must match its field.
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.projectView.indexing.files.RiderFilesIndexingEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl", ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"), true), false, false, false, false
        )
      ),
      duplicatedEntitySources
    ))
    // The escaped dollar puts a literal $ in the string, giving the binary name of the nested
    // class.
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.run.configurations.RiderSharedRunConfigurationListener\$SharedRunConfigurationEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl", ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"), true), false, false, false, false
        )
      ),
      duplicatedEntitySources
    ))
    addMetadata(FinalClassMetadata.ObjectMetadata(
      "com.jetbrains.rider.workspaceModel.WorkspaceUserModelUpdater\$RiderUserEntitySource",
      listOf(
        OwnPropertyMetadata(
          "virtualFileUrl", ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"), true), false, false, false, false
        )
      ),
      duplicatedEntitySources
    ))
    // Unlike the other three, this entry lists only the base EntitySource as a supertype.
    addMetadata(
      FinalClassMetadata.ObjectMetadata(
        "com.jetbrains.rider.workspaceModel.RiderModuleEntitySource", listOf(
          OwnPropertyMetadata(
          "virtualFileUrl", ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"), true), false, false, false, false
        )
        ), listOf("com.intellij.platform.workspace.storage.EntitySource"))
    )
  }

  /**
   * Each hash is keyed by the same class name string used in initializeMetadata, so renaming a
   * class means updating both places.
   */
  override fun initializeMetadataHash() {
    addMetadataHash("com.intellij.platform.workspace.storage.EntitySource", -502303951)
    addMetadataHash("com.jetbrains.rider.projectView.indexing.files.RiderFilesIndexingEntitySource", -1816684943)
    addMetadataHash("com.jetbrains.rider.run.configurations.RiderSharedRunConfigurationListener\$SharedRunConfigurationEntitySource", 262192547)
    addMetadataHash("com.jetbrains.rider.workspaceModel.RiderModuleEntitySource", 1867374767)
    addMetadataHash("com.jetbrains.rider.workspaceModel.WorkspaceUserModelUpdater\$RiderUserEntitySource", 1448481430)
  }
}
