// Stand-in for the platform's breakpoint manager: keeps a project's breakpoints and finds those of a document.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XBreakpointManagerImpl implements XBreakpointManager {
  private final Project project;
  private final List<XBreakpoint<?>> breakpoints = new CopyOnWriteArrayList<>();
  private final XLineBreakpointManager lineBreakpointManager = new XLineBreakpointManager();

  public XBreakpointManagerImpl(Project project) { this.project = project; }

  /** The line breakpoints of each document. */
  public class XLineBreakpointManager {
    public List<XLineBreakpoint<?>> getDocumentBreakpoints(Document document) {
      List<XLineBreakpoint<?>> result = new ArrayList<>();
      for (XBreakpoint<?> b : breakpoints) {
        if (!(b instanceof XLineBreakpoint) || b.getSourcePosition() == null) continue;
        Document bd = FileDocumentManager.getInstance().getDocument(b.getSourcePosition().getFile());
        if (bd == document) result.add((XLineBreakpoint<?>)b);
      }
      return result;
    }
  }

  public XLineBreakpointManager getLineBreakpointManager() { return lineBreakpointManager; }

  @SuppressWarnings("unchecked")
  public void addBreakpoint(XBreakpoint<?> breakpoint) {
    breakpoints.add(breakpoint);
    project.getMessageBus().syncPublisher(XBreakpointListener.TOPIC).breakpointAdded(breakpoint);
  }

  @Override public XBreakpoint<?>[] getAllBreakpoints() { return breakpoints.toArray(new XBreakpoint<?>[0]); }

  @SuppressWarnings("unchecked")
  @Override public void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (breakpoints.remove(breakpoint)) project.getMessageBus().syncPublisher(XBreakpointListener.TOPIC).breakpointRemoved(breakpoint);
  }
}
