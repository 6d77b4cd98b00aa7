package com.intellij.ide.license;

import com.intellij.ide.dialogs.ServiceRef;

import java.util.List;

public class ConnectionParams {
  private final ServiceRef service;
  private final ComponentFactory factory;
  private final List nodes;

  public ConnectionParams(ServiceRef service, ComponentFactory factory, long key, List nodes) {
    this.service = service;
    this.factory = factory;
    this.nodes = nodes;
  }

  public ConnectionParams(long key, ServiceRef service) {
    this(service, null, key, List.of());
  }
}
