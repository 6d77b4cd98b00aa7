package com.jetbrains.rider.debugger.statistics

// Value sets of the debugger and hot reload usage events.

enum class DFAState { Enabled, Disabled }

enum class OSType { Win, Linux, Mac, FreeBSD, NotAvailable }

enum class RuntimeType { Dotnet, Mono, L2CPP }

enum class StatisticsEvaluationResultKind {
    Success, ExceptionIsThrown, Error, NotSupported, TargetInvokeDisabled, CrossThreadDependencyRejected, MethodDisabledToInvoke
}

enum class SteppingType { StepOver, StepInto, StepOut, SmartStepInto, RunToCursor }

enum class VisualizerContentType { Text, Xml, Json, Html }

enum class HotReloadResultKind { Applied, BuildFailed, Failed, Canceled }

enum class HotReloadUsageKind { Manual, Automatic }

enum class HotReloadPopupAction { Apply, Settings, Close }
