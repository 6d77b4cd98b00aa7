// Stands in for the licence-server client's reasons for refusing a trial.
package com.jetbrains.ls.responses;

public enum TrialRejectedReason {
}
