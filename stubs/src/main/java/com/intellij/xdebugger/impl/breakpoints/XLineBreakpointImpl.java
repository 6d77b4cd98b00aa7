// Stand-in for the platform's line breakpoints: the file, the line, the properties and the highlighter over the line.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

public class XLineBreakpointImpl<P extends XBreakpointProperties> implements XLineBreakpoint<P> {
  private final XLineBreakpointType<P> type;
  private final XSourcePosition position;
  private final P properties;
  private RangeHighlighter highlighter;
  private boolean enabled = true;
  private int uiUpdates;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, XSourcePosition position, P properties) {
    this.type = type;
    this.position = position;
    this.properties = properties;
  }

  @Override public P getProperties() { return properties; }
  @Override public XSourcePosition getSourcePosition() { return position; }
  @Override public int getLine() { return position.getLine(); }
  @Override public String getFileUrl() { return position.getFile().getUrl(); }
  @Override public XLineBreakpointType<P> getType() { return type; }
  @Override public boolean isEnabled() { return enabled; }
  @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public RangeHighlighter getHighlighter() { return highlighter; }
  public void setHighlighter(RangeHighlighter highlighter) { this.highlighter = highlighter; }

  /** Redraws the breakpoint's gutter mark; the stand-in counts the redraws asked for. */
  public void updateUI() { uiUpdates++; }
  public int getUiUpdates() { return uiUpdates; }
}
