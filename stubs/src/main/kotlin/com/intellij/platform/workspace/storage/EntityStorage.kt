// Stand-in for the platform's workspace-model storage: entities with their sources, kept in lists; a mutable storage that can replace all entities of some sources at once.
package com.intellij.platform.workspace.storage

interface EntitySource

interface WorkspaceEntity {
  val entitySource: EntitySource
}

interface EntityStorage {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>
  /** Every entity, of any class. */
  fun allEntities(): List<WorkspaceEntity>
}

inline fun <reified E : WorkspaceEntity> EntityStorage.entities(): Sequence<E> = entities(E::class.java)

open class ImmutableEntityStorage(protected val stored: List<WorkspaceEntity>) : EntityStorage {
  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = stored.asSequence().filterIsInstance(entityClass)
  override fun allEntities(): List<WorkspaceEntity> = stored.toList()

  companion object {
    @JvmStatic fun empty(): ImmutableEntityStorage = ImmutableEntityStorage(emptyList())
  }
}

class MutableEntityStorage private constructor(initial: List<WorkspaceEntity>) : EntityStorage {
  private val stored = ArrayList(initial)

  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = stored.toList().asSequence().filterIsInstance(entityClass)
  override fun allEntities(): List<WorkspaceEntity> = stored.toList()

  fun <E : WorkspaceEntity> addEntity(entity: E): E {
    stored += entity
    return entity
  }

  fun removeEntity(entity: WorkspaceEntity): Boolean = stored.remove(entity)

  /** Drops every entity whose source matches, then takes those of [replaceWith] whose source matches. */
  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
    stored.removeIf { sourceFilter(it.entitySource) }
    stored += replaceWith.allEntities().filter { sourceFilter(it.entitySource) }
  }

  /** Replaces [old] with [new] at its place. */
  fun <E : WorkspaceEntity> replaceEntity(old: E, new: E): E {
    val i = stored.indexOf(old)
    if (i < 0) stored += new else stored[i] = new
    return new
  }

  fun toSnapshot(): ImmutableEntityStorage = ImmutableEntityStorage(stored.toList())

  companion object {
    @JvmStatic fun create(): MutableEntityStorage = MutableEntityStorage(emptyList())
    @JvmStatic fun from(storage: EntityStorage): MutableEntityStorage = MutableEntityStorage(storage.allEntities())
  }
}
