// The outcome of a login step: a value, a failure, or nothing yet (pending) or cancelled.
package com.G.Q.Q.activation;

import com.G.Q.Q.listing.Account;

import java.util.function.Function;

public final class Outcome<T> {
    private final T value;
    private final Throwable error;
    private final boolean cancelled;
    private final boolean pending;

    private Outcome(T value, Throwable error, boolean cancelled, boolean pending) {
        this.value = value;
        this.error = error;
        this.cancelled = cancelled;
        this.pending = pending;
    }

    public static <T> Outcome<T> success(T value) {
        return new Outcome<>(value, null, false, false);
    }

    public static <T> Outcome<T> failure(Throwable error) {
        return new Outcome<>(null, error, false, false);
    }

    public static <T> Outcome<T> empty() {
        return new Outcome<>(null, null, false, true);
    }

    public static <T> Outcome<T> cancelled() {
        return new Outcome<>(null, null, true, false);
    }

    public boolean isSuccess() {
        return !pending && !cancelled && error == null;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isLoginRequired() {
        return !isSuccess() || value == null;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public Account getAccount() {
        return value instanceof Account ? (Account) value : null;
    }

    public String getLoginHint() {
        return error == null ? null : error.getMessage();
    }

    public <R> Outcome<R> map(Function<? super T, ? extends R> mapper) {
        return isSuccess() ? success(mapper.apply(value)) : new Outcome<>(null, error, cancelled, pending);
    }
}
