/*
 * Converts debugger-worker and hot reload model values into the enums the statistics events
 * accept. It also offers a pass-through hook that logs a hot reload result and returns it
 * unchanged.
 */
package com.jetbrains.rider.debugger.statistics

import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.editAndContinue.HotReloadApplyResultKind
import com.jetbrains.rider.model.debuggerWorker.DebuggerSessionInfo
import com.jetbrains.rider.model.debuggerWorker.OSTypeModel
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind

//Need to notify statistics and return the original result value for convenient chaining
fun HotReloadApplyResultKind.withStatistics(usageKind: HotReloadUsageKind, project: Project): HotReloadApplyResultKind {
    // NoChanges is returned without logging, so toStatisticsKind never reaches its error branch
    // through this path.
    if (this == HotReloadApplyResultKind.NoChanges) return this
    RiderHotReloadStatisticsCollector.applyChangesAttempt(this, usageKind, project)
    return this
}

/**
 * A when expression with no else branch must list every constant, so adding a ValueResultKind
 * value without mapping it fails to compile.
 */
internal fun ValueResultKind.toStatisticsModel() = when (this) {
    ValueResultKind.Success -> StatisticsEvaluationResultKind.Success
    ValueResultKind.ExceptionIsThrown -> StatisticsEvaluationResultKind.ExceptionIsThrown
    ValueResultKind.Error -> StatisticsEvaluationResultKind.Error
    ValueResultKind.NotSupported -> StatisticsEvaluationResultKind.NotSupported
    ValueResultKind.TargetInvokeDisabled -> StatisticsEvaluationResultKind.TargetInvokeDisabled
    ValueResultKind.CrossThreadDependencyRejected -> StatisticsEvaluationResultKind.CrossThreadDependencyRejected
    ValueResultKind.MethodDisabledToInvoke -> StatisticsEvaluationResultKind.MethodDisabledToInvoke
}

internal fun OSTypeModel.toStatisticsModel(): OSType {
    return when (this) {
        OSTypeModel.Linux -> OSType.Linux
        // The names change here: MacOsX becomes Mac and Windows becomes Win.
        OSTypeModel.MacOsX -> OSType.Mac
        OSTypeModel.Windows -> OSType.Win
        OSTypeModel.FreeBSD -> OSType.FreeBSD
        OSTypeModel.NotAvailable -> OSType.NotAvailable
    }
}

internal fun DebuggerSessionInfo.getRuntime(): RuntimeType {
    // The order of the checks matters: a session flagged both isIl2Cpp and isMono reports L2CPP,
    // and a session with neither flag reports Dotnet.
    return when {
        isIl2Cpp -> RuntimeType.L2CPP
        isMono -> RuntimeType.Mono
        else -> RuntimeType.Dotnet
    }
}

internal fun HotReloadApplyResultKind.toStatisticsKind() = when (this) {
    HotReloadApplyResultKind.Applied -> HotReloadResultKind.Applied
    HotReloadApplyResultKind.BuildFailed -> HotReloadResultKind.BuildFailed
    HotReloadApplyResultKind.Failed -> HotReloadResultKind.Failed
    HotReloadApplyResultKind.Canceled -> HotReloadResultKind.Canceled
    // Throws IllegalStateException, so callers must filter out NoChanges first, as withStatistics
    // does.
    HotReloadApplyResultKind.NoChanges -> error("'No changes' event should not be collected")
}
