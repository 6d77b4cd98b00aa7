// The response of an account call: a value, a failure, nothing yet, or cancelled.
package com.auth.session;

import java.util.function.Function;

public final class FeedbackResponse<T> {
    private final T value;
    private final Throwable error;
    private final boolean cancelled;

    private FeedbackResponse(T value, Throwable error, boolean cancelled) {
        this.value = value;
        this.error = error;
        this.cancelled = cancelled;
    }

    public static <T> FeedbackResponse<T> success(T value) {
        return new FeedbackResponse<>(value, null, false);
    }

    public static <T> FeedbackResponse<T> success() {
        return new FeedbackResponse<>(null, null, false);
    }

    public static <T> FeedbackResponse<T> failure(Throwable error) {
        return new FeedbackResponse<>(null, error, false);
    }

    public static <T> FeedbackResponse<T> empty() {
        return new FeedbackResponse<>(null, null, false);
    }

    public static <T> FeedbackResponse<T> cancelled() {
        return new FeedbackResponse<>(null, null, true);
    }

    public boolean isSuccess() {
        return !cancelled && error == null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isLoginRequired() {
        return !isSuccess() || value == null;
    }

    /** The response carries its data itself. */
    public FeedbackResponse<T> getData() {
        return this;
    }

    public T getValue() {
        return value;
    }

    public String getErrorMessage() {
        return error == null ? null : error.getMessage();
    }

    public <R> FeedbackResponse<R> map(Function<? super T, ? extends R> mapper) {
        return isSuccess() ? success(mapper.apply(value)) : new FeedbackResponse<>(null, error, cancelled);
    }
}
