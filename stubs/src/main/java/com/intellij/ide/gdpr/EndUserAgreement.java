// Stand-in for the host platform's EndUserAgreement: declared from how the licensing parts call it.
package com.intellij.ide.gdpr;

public class EndUserAgreement {
    public EndUserAgreement() {
    }
    public static com.intellij.ide.gdpr.Version getAcceptedVersion(Object p0) {
        return null;
    }
    public static void updateContent(Object p0, Object p1) {
    }
}
