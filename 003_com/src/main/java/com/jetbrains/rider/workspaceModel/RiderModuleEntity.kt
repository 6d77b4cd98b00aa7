package com.jetbrains.rider.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage

object RiderModuleEntitySource : EntitySource

const val RIDER_MODULE_NAME = "riderModule"

fun EntityStorage.getRiderModuleEntity(): ModuleEntity? =
  entities(ModuleEntity::class.java).firstOrNull { it.name == RIDER_MODULE_NAME }

fun MutableEntityStorage.getOrCreateRiderModuleEntity(): ModuleEntity =
  getRiderModuleEntity() ?: addEntity(ModuleEntity(RIDER_MODULE_NAME, RiderModuleEntitySource))
