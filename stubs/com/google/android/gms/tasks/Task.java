package com.google.android.gms.tasks;

import java.util.function.Consumer;

/** Stand-in for com.google.android.gms.tasks.Task: a task that has already finished. */
public class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public Task<T> addOnCompleteListener(Consumer<Task<T>> listener) {
        // Calls the listener at once; the real Task posts it to the main thread.
        listener.accept(this);
        return this;
    }

    public Task<T> addOnSuccessListener(Consumer<T> listener) {
        if (successful) listener.accept(result);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }
}
