// Stand-in for the host platform's ConsentOptions: declared from how the licensing parts call it.
package com.intellij.ide.gdpr;

public class ConsentOptions {
    public ConsentOptions() {
    }
    public static <T> T condEAPFeedbackConsent() {
        return null;
    }
    public kotlin.Pair<java.util.List<com.intellij.ide.gdpr.Consent>, Boolean> getConsents(Object p0) {
        return null;
    }
    public static <T> T getInstance() {
        return null;
    }
}
