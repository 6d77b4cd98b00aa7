// Stand-in for the platform's line breakpoint types: where a breakpoint may go, and the variants of a line (the parts it can stop at).
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;
import java.util.Collections;
import java.util.List;

public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(String id, String title) { super(id, title); }

  public boolean canPutAt(VirtualFile file, int line, Project project) { return false; }

  public abstract P createBreakpointProperties(VirtualFile file, int line);

  public List<? extends XLineBreakpointVariant> computeVariants(Project project, XSourcePosition position) {
    return Collections.emptyList();
  }

  /** A part of a line a breakpoint can stop at. */
  public abstract static class XLineBreakpointVariant {
    public abstract String getText();
    public TextRange getHighlightRange() { return null; }
    public abstract Object createProperties();
  }

  @Override
  public String getDisplayText(XLineBreakpoint<P> breakpoint) { return getTitle() + " at line " + (breakpoint.getLine() + 1); }
}
