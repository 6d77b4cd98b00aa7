// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public interface LoadResult {
    LoadResult FAILED = null;
    LoadResult OK = null;
    LoadResult SCHEDULED = null;
    default boolean isOk() {
        return false;
    }
}
