// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.responses;

public class ObtainAgreementResponse {
    public ObtainAgreementResponse() {
    }
}
