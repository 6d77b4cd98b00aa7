// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class AbstractTask implements com.G.Q.Q.login.Finishable {
    public java.util.List<com.G.Q.Q.login.OutcomeConsumer> consumers;
    public java.util.List<com.G.Q.Q.login.TaskListener> listeners;
    public com.G.Q.Q.login.Session session;
    public AbstractTask() {
    }
    public AbstractTask(Object p0) {
    }
    public <T> T schedule(Object p0, long p1) {
        return null;
    }
    protected void onSuccess(com.G.Q.Q.activation.Outcome<com.G.Q.Q.listing.Account> _outcome) {
    }
    public boolean isFinished(long _key, char _keyPart) {
        return false;
    }
    public void cancel(long _key) {
    }
    void notifyListeners(long _key, char _keyPart) {
    }
}
