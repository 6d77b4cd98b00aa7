// Stand-in for the platform's empty process listener base.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {}
