// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class BuildChannel {
    public static final BuildChannel EAP = new BuildChannel();
    public static final BuildChannel OTHER = new BuildChannel();
    public BuildChannel() {
    }
}
