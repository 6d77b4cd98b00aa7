package com.intellij.ide.license;

import com.intellij.ide.dialogs.ErrorReportSupport;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * LIC.J6: the licence-source tree routes each call to the handler registered for the node.
 */
class ReflectiveRemoteProxyTest {
  private final Node2 primaryNode = new Node2();
  private final Node2 componentNode = new Node2();
  private final OuterHandler outer = new OuterHandler();
  private final ReflectiveRemoteProxy proxy = new ReflectiveRemoteProxy(outer, handler(ErrorReportSupport.class, "default"));

  ReflectiveRemoteProxyTest() {
    outer.registry.getEntries().add(new StringTable(holder(new Node2()), List.of(), handler(CollabService.class, "other")));
    outer.registry.getEntries().add(new StringTable(holder(primaryNode), List.of(holder(componentNode)),
                                                    handler(CollabService.class, "registered")));
  }

  @Test
  void routesByPrimaryThenComponentHolders() {
    assertEquals("registered", proxy.getName(primaryNode, 42L));
    assertEquals("registered", proxy.getName(componentNode, 42L));
    assertEquals("default", proxy.getName(new Node2(), 42L));
    assertEquals("default", proxy.getName(null, 42L));
  }

  @Test
  void searchesComponentHoldersOnlyWhenAsked() {
    assertEquals("default", proxy.getTitle(componentNode, 42L, false));
    assertEquals("registered", proxy.getTitle(componentNode, 42L, true));
    assertEquals("registered", proxy.getTitle(primaryNode, 42L, false));
  }

  private static ComponentHolder holder(Node2 node) {
    return new ComponentHolder(null, node, true, 0, (short) 0, (char) 0, false);
  }

  /** A handler that answers its name to getName and getTitle. */
  private static <T> T handler(Class<T> type, String name) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                                            (self, method, args) -> method.getName().startsWith("get") ? name : null));
  }
}
