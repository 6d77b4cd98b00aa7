// Stand-in for the platform's breakpoint properties: a breakpoint type's own state, saved with the breakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.components.PersistentStateComponent;

public abstract class XBreakpointProperties<T> implements PersistentStateComponent<T> {
}
