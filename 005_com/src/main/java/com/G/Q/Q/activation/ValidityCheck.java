// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ValidityCheck {
    public ValidityCheck() {
    }
    public ValidityCheck(Object p0, Object p1, Object p2, boolean p3) {
    }
}
