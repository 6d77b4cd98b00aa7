// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LoaderContext {
    public <T> T execute(String ticketId, java.util.function.BiFunction<String, Object, T> call, java.util.function.BiFunction<? super T, Throwable, Boolean> retry) {
        return null;
    }
    public <T> T execute(String ticketId, java.util.function.BiFunction<String, Object, T> call, java.util.function.BiFunction<? super T, Throwable, Boolean> retry, long timeout) {
        return null;
    }
    public LoaderContext() {
    }
    public <T> T clearTicket(Object p0) {
        return null;
    }
    public <T> T execute(Object p0, Object p1) {
        return null;
    }
    public <T> T getStateStore() {
        return null;
    }
    public <T> T startTicket(Object p0, Object p1, Object p2, Object p3, boolean p4, Object p5, Object p6, Object p7, Object p8) {
        return null;
    }
}
