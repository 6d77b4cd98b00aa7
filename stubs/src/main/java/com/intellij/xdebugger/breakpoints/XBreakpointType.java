// Stand-in for the platform's breakpoint types: an id and a title, and the text shown for a breakpoint.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  private final String id;
  private final String title;

  protected XBreakpointType(String id, String title) {
    this.id = id;
    this.title = title;
  }

  public final String getId() { return id; }
  public String getTitle() { return title; }
  public String getDisplayText(B breakpoint) { return title; }
}
