// Stand-in for the platform's base of serialisable option holders.
package com.intellij.execution.configurations;

public abstract class BaseState {}
