// An account request in progress: its response arrives later; start sends it.
package com.auth.session;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class Provider<T> extends DelayedResult<FeedbackResponse<T>> {
    private final Runnable request;

    public Provider(FeedbackResponse<T> response, Runnable request) {
        super(request == null ? CompletableFuture.completedFuture(response) : new CompletableFuture<>(), FeedbackResponse::empty);
        this.request = request;
    }

    public FeedbackResponse<T> get() {
        return future.getNow(FeedbackResponse.empty());
    }

    private Provider(CompletableFuture<FeedbackResponse<T>> future, Runnable request) {
        super(future, FeedbackResponse::empty);
        this.request = request;
    }

    public void start() {
        if (request != null) request.run();
    }

    public CompletableFuture<FeedbackResponse<T>> request(String input) {
        start();
        return future;
    }

    public boolean isAvailable() {
        return request != null && !isDone();
    }

    public String getDescription() {
        return null;
    }

    public <R> Provider<R> map(Function<? super T, ? extends R> mapper) {
        return new Provider<R>(future.thenApply(r -> r.map(mapper)), request);
    }
}
