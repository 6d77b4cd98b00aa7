// A result that arrives later: a CompletableFuture with a fallback for when it fails or times out.
package com.G.Q.Q.activation;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

public class Deferred2<T> {
    final CompletableFuture<T> future;
    final Supplier<? extends T> fallback;

    Deferred2(CompletableFuture<T> future, Supplier<? extends T> fallback) {
        this.future = future;
        this.fallback = fallback;
    }

    public static <T> Deferred2<T> of(CompletableFuture<T> future, Supplier<? extends T> fallback) {
        return new Deferred2<>(future, fallback);
    }

    public static <T> Deferred2<T> completed(T value) {
        return new Deferred2<>(CompletableFuture.completedFuture(value), () -> value);
    }

    public static <T> Deferred2<T> flatten(CompletableFuture<? extends Deferred2<T>> future, Supplier<? extends T> fallback) {
        CompletableFuture<T> flat = future.thenCompose(inner -> inner.future).exceptionally(t -> fallback.get());
        return new Deferred2<>(flat, fallback);
    }

    public static <A, B> Deferred2<B> map(Deferred2<A> source, Function<? super A, ? extends B> mapper) {
        return new Deferred2<B>(source.future.thenApply(mapper), () -> mapper.apply(source.fallback.get()));
    }

    public boolean isDone() {
        return future.isDone();
    }

    public T get(long timeoutMillis, Object unused) {
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return fallback.get();
        }
    }
}
