package com.jetbrains.rider.utils

/**
 * Tries to create a Java identifier out of given string.
 * It makes an identifier in a most straightforward way, that in most cases is far from perfect in terms of
 * readability, e.g. for `"My/priv+ate/pro$perty"` it will generate
 * `"My_priv_ate_pro$perty"`.
 */
fun String.toValidIdentifier(): String {
  return buildString(length) {
    for ((index, char) in this@toValidIdentifier.withIndex()) {
      if (
        index == 0 && char.isJavaIdentifierStart() // first char is Java letter
        || index > 0 && char.isJavaIdentifierPart() // subsequent chars are Java letter or digit
      ) {
        append(char)
      }
      else {
        // Each rejected char becomes exactly one underscore, so output length equals input length.
        // A leading digit is replaced too, e.g. "1a" gives "_a". Empty input gives "".
        append("_")
      }
    }
  }
}
