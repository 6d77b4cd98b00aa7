package com.jetbrains.thinclient.connection.certificates

import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1String
import java.security.cert.X509Certificate

object CertificateExtensions {
  fun readExtension(certificate: X509Certificate?, oid: String): String {
    val raw = certificate?.getExtensionValue(oid) ?: return ""
    val inner = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(raw).octets)
    return when (inner) {
      is ASN1String -> inner.string
      is ASN1OctetString -> String(inner.octets, Charsets.UTF_8)
      else -> inner.toString()
    }
  }
}
