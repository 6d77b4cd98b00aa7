package com.intellij.ide.codeWithMe.presence;

import com.intellij.ide.consent.PresenterState;

/** Who is present in a sharing session; the state the session's browser shows. */
public class PresenceModel implements PresenterState {
  private final java.util.List<String> participants = new java.util.concurrent.CopyOnWriteArrayList<>();

  public java.util.List<String> getParticipants() {
    return participants;
  }
}
