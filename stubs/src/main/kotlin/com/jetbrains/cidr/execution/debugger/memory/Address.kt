// Stand-in for the native debugger platform's memory address.
package com.jetbrains.cidr.execution.debugger.memory

data class Address(val unsignedLongValue: Long) {
  override fun toString(): String = "0x" + java.lang.Long.toHexString(unsignedLongValue)
}
