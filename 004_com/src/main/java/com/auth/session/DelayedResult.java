// A result that arrives later (account calls): a CompletableFuture with a fallback for when it fails or times out.
package com.auth.session;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

public class DelayedResult<T> {
    final CompletableFuture<T> future;
    final Supplier<? extends T> fallback;

    DelayedResult(CompletableFuture<T> future, Supplier<? extends T> fallback) {
        this.future = future;
        this.fallback = fallback;
    }

    public static <T> DelayedResult<T> of(CompletableFuture<T> future, Supplier<? extends T> fallback) {
        return new DelayedResult<>(future, fallback);
    }

    public static <T> DelayedResult<T> completed(T value) {
        return new DelayedResult<>(CompletableFuture.completedFuture(value), () -> value);
    }

    public static <T> DelayedResult<T> flatten(CompletableFuture<? extends DelayedResult<T>> future, Supplier<? extends T> fallback) {
        CompletableFuture<T> flat = future.thenCompose(inner -> inner.future).exceptionally(t -> fallback.get());
        return new DelayedResult<>(flat, fallback);
    }

    public static <A, B> DelayedResult<B> map(DelayedResult<A> source, Function<? super A, ? extends B> mapper) {
        return new DelayedResult<B>(source.future.thenApply(mapper), () -> mapper.apply(source.fallback.get()));
    }

    public boolean isDone() {
        return future.isDone();
    }

    /** Waits up to the timeout for the result; on timeout or failure gives the fallback's value. */
    public T get(long timeoutMillis, Object unused) {
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return fallback.get();
        }
    }
}
