// Stand-in for the host platform's Consent: declared from how the licensing parts call it.
package com.intellij.ide.gdpr;

public class Consent {
    public Consent() {
    }
}
