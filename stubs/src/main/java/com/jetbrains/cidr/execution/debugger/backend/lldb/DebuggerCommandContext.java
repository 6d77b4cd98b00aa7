// Stand-in for the native debugger platform's context (thread and frame) that an LLDB command runs in.
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import org.jetbrains.annotations.Nullable;

public final class DebuggerCommandContext {
  private final @Nullable Long threadId;
  private final int frameIndex;

  private DebuggerCommandContext(@Nullable Long threadId, int frameIndex) {
    this.threadId = threadId;
    this.frameIndex = frameIndex;
  }

  public @Nullable Long getThreadId() { return threadId; }
  public int getFrameIndex() { return frameIndex; }

  public static final class Builder {
    private Long threadId;
    private int frameIndex;

    public Builder withoutExecutionContext() {
      this.threadId = null;
      this.frameIndex = 0;
      return this;
    }

    public DebuggerCommandContext build() { return new DebuggerCommandContext(threadId, frameIndex); }
  }
}
