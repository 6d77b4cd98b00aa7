// Stand-in for the licence-server client's request base; nothing is sent.
package com.jetbrains.ls.requests;

public abstract class AbstractRequest {
    public AbstractRequest() {
    }
}
