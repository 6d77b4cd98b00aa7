// Stand-in for the protocol platform's certificate extension id of the licence server (obfuscated name); no id is known here.
package com.jetbrains.rd.platform.codeWithMe.b.Z

import org.bouncycastle.asn1.ASN1ObjectIdentifier

object b {
  /** The identifier the real platform decodes from its hidden strings; the stand-in has none. */
  @JvmStatic fun G(): ASN1ObjectIdentifier = throw UnsupportedOperationException("the extension id is hidden")
}
