// A login in progress: its outcome arrives later; continueLogin goes on with the next step when there is one.
package com.G.Q.Q.activation;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class LoginTask<T> extends Deferred2<Outcome<T>> {
    private final Runnable next;

    public LoginTask(Outcome<T> outcome, Runnable next) {
        super(outcome.isPending() ? new CompletableFuture<>() : CompletableFuture.completedFuture(outcome), Outcome::empty);
        this.next = next;
    }

    private LoginTask(CompletableFuture<Outcome<T>> future, Runnable next) {
        super(future, Outcome::empty);
        this.next = next;
    }

    public Outcome<T> get() {
        return future.getNow(Outcome.empty());
    }

    public CompletableFuture<Outcome<T>> createRequest(String input) {
        continueLogin();
        return future;
    }

    public boolean isReady() {
        return next != null && !isDone();
    }

    public String getName() {
        return null;
    }

    public void continueLogin() {
        if (next != null) next.run();
    }

    public <R> LoginTask<R> map(Function<? super T, ? extends R> mapper) {
        return new LoginTask<R>(future.thenApply(o -> o.map(mapper)), next);
    }
}
