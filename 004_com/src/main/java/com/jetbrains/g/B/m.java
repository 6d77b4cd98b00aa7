// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.g.B;

public class m {
    public m() {
    }
    public static com.jetbrains.ls.responses.ObtainAgreementResponse g(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, long p6, boolean p7, long p8) {
        return null;
    }
}
