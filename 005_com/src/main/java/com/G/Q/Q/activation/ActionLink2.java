// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ActionLink2 {
    public ActionLink2() {
    }
    public String getText() {
        return null;
    }
    public String getUrl() {
        return null;
    }
}
