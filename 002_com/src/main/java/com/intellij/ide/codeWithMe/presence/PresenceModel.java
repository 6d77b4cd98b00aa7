package com.intellij.ide.codeWithMe.presence;

import com.intellij.ide.consent.PresenterState;

public class PresenceModel implements PresenterState {
  private final java.util.List<String> participants = new java.util.concurrent.CopyOnWriteArrayList<>();

  public java.util.List<String> getParticipants() {
    return participants;
  }
}
