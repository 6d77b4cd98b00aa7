/*
 * Lets debugger commands receive the driver already typed as MonoMixedMonoLLDBDriver: the
 * inherited call casts the generic driver and delegates to call2, which is the one abstract method
 * lambdas implement.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

import org.jetbrains.annotations.NotNull;

/**
 * Base interface for debugger commands which work with the driver as a {@link MonoMixedMonoLLDBDriver}.
 */
@FunctionalInterface
public interface MonoMixedModeLLDBDriverCommand<R> extends CidrDebugProcess.DebuggerCommand<R> {
    @Override
    default R call(@NotNull final DebuggerDriver driver) throws ExecutionException, DebuggerCommandException {
        // No type check precedes the cast, so a driver of another type throws ClassCastException
        // here.
        return call2((MonoMixedMonoLLDBDriver) driver);
    }

    /**
     * Exceptions thrown here pass unchanged through call.
     */
    R call2(@NotNull MonoMixedMonoLLDBDriver driver) throws ExecutionException, DebuggerCommandException;
}
