package com.jetbrains.security.crypto;

public class VerifiedCertificate {
}
