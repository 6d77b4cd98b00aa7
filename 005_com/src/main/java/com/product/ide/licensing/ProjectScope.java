// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public class ProjectScope {
    public ProjectScope() {
    }
    public ProjectScope(Object p0, Object p1, boolean p2, Object p3) {
    }
}
