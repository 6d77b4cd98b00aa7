package com.jetbrains.thinclient.connection

import com.intellij.openapi.extensions.ExtensionPointName

object ExtensionPointHolder {
    val extensionPoint = decode("", 54, intArrayOf(53, 79, 26, 63, 53, 55, 6)).let {
        ExtensionPointName<ThinClientExtension<*>>(it)
    }

    // Each char is XORed with the key and a repeating seven-entry table.
    private fun decode(encoded: String, key: Int, table: IntArray): String {
        val chars = encoded.toCharArray()
        for (i in chars.indices) {
            chars[i] = (chars[i].code xor (key xor table[i % table.size])).toChar()
        }
        return String(chars).intern()
    }
}
