// Stand-in for the platform's listener of tool window events, published on the project's message bus.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;
import java.util.List;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  enum ToolWindowManagerEventType {
    ActivateToolWindow, HideToolWindow, RegisterToolWindow, SetContentUiType, SetLayout, SetShowStripeButton,
    SetSideTool, SetSideToolAndAnchor, SetToolWindowAnchor, SetToolWindowAutoHide, SetToolWindowType, SetVisibleOnLargeStripe,
    ShowToolWindow, UnregisterToolWindow, ToolWindowAvailable, ToolWindowUnavailable, MovedOrResized
  }

  default void toolWindowsRegistered(List<String> ids, ToolWindowManager toolWindowManager) {}
  default void toolWindowShown(ToolWindow toolWindow) {}
  default void stateChanged(ToolWindowManager toolWindowManager) {}
  default void stateChanged(ToolWindowManager toolWindowManager, ToolWindow toolWindow, ToolWindowManagerEventType changeType) {
    stateChanged(toolWindowManager);
  }
}
