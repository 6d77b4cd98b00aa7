/*
 * Exposes one extension point name, built once when the object is initialized by XOR-transforming
 * a character array and interning the resulting string; extensionPoint only returns that stored
 * value.
 */
package com.jetbrains.thinclient.connection

import com.intellij.openapi.extensions.ExtensionPointName

object OuterHandler {
    private val outerHandlerPoint: ExtensionPointName<ThinClientExtension<*>>
    val extensionPoint: ExtensionPointName<ThinClientExtension<*>>
        get() {
            return outerHandlerPoint
        }

    init {
        // the extension point name is stored XOR-encoded and decoded on load
        val result = "".toCharArray()
        val start = 6
        var i = 0
        do {
            val mask = when (i % 7) {
                0 -> 118
                1 -> 47
                2 -> 99
                3 -> 113
                4 -> 57
                5 -> 60
                else -> 117
            }
            // Each char is XORed with start xor a mask picked by i % 7, so running the same loop
            // over the output again restores the input.
            result[i] = (result[i].code xor (start xor mask)).toChar()
            i++
        } while (i < result.size)
        outerHandlerPoint = ExtensionPointName((result.concatToString()).intern())
    }
}
