// Stand-in for the platform's module entities of the workspace model: a module, its content roots (entities of their own, with their own sources) and their excluded URLs.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

class ExcludeUrlEntity(val url: VirtualFileUrl, override val entitySource: EntitySource) : WorkspaceEntity

class ContentRootEntity(val moduleName: String, val url: VirtualFileUrl, val excludedPatterns: List<String>,
                        override val entitySource: EntitySource, val excludedUrls: List<ExcludeUrlEntity> = emptyList()) : WorkspaceEntity {
  /** A content root being made: its excluded URLs may still be set. */
  class Builder(val url: VirtualFileUrl, val excludedPatterns: List<String>, val entitySource: EntitySource) {
    var excludedUrls: List<ExcludeUrlEntity> = emptyList()
    fun build(moduleName: String): ContentRootEntity = ContentRootEntity(moduleName, url, excludedPatterns, entitySource, excludedUrls)
  }

  companion object {
    operator fun invoke(url: VirtualFileUrl, excludedPatterns: List<String>, entitySource: EntitySource,
                        init: Builder.() -> Unit): Builder = Builder(url, excludedPatterns, entitySource).apply(init)
  }
}

class ModuleEntity(val name: String, override val entitySource: EntitySource, val contentRoots: List<ContentRootEntity> = emptyList()) : WorkspaceEntity {
  /** A module being changed: content roots may be added. */
  class Builder(val name: String) {
    var contentRoots: List<ContentRootEntity.Builder> = emptyList()
  }
}

/** Adds the content roots that [modification] makes to the storage, and returns the module listing all its roots. */
fun MutableEntityStorage.modifyModuleEntity(entity: ModuleEntity, modification: ModuleEntity.Builder.() -> Unit): ModuleEntity {
  val builder = ModuleEntity.Builder(entity.name).apply(modification)
  for (root in builder.contentRoots) addEntity(root.build(entity.name))
  val roots = entities(ContentRootEntity::class.java).filter { it.moduleName == entity.name }.toList()
  return replaceEntity(entity, ModuleEntity(entity.name, entity.entitySource, roots))
}
