// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.stats;

public interface ErrorKind {
    ErrorKind Other = null;
    ErrorKind TrialNotSupported = null;
}
