package com.jetbrains.jba.crypto;

public class OAuthConfig {
}
