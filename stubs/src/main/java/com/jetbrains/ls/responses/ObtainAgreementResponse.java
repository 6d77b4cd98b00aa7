// Stand-in for the licence-server client's answer to an agreement request; it holds nothing.
package com.jetbrains.ls.responses;

public class ObtainAgreementResponse {
    public ObtainAgreementResponse() {
    }
}
