package com.jetbrains.rider.runtime

/** The kind of .NET runtime a program runs on; [id] is how run configurations store it. */
abstract class DotNetRuntimeType(val id: String, val presentableName: String) {
  override fun toString(): String = presentableName

  companion object {
    val all: List<DotNetRuntimeType>
      get() = listOf(
        com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntimeType,
        com.jetbrains.rider.runtime.msNet.MsNetRuntimeType,
        com.jetbrains.rider.runtime.mono.MonoRuntimeType,
      )

    fun serialize(type: DotNetRuntimeType?): String? = type?.id

    /** The kind stored as [value]; null for null, blank or an unknown id. */
    fun deserialize(value: String?): DotNetRuntimeType? =
      if (value.isNullOrBlank()) null else all.firstOrNull { it.id == value }
  }
}
