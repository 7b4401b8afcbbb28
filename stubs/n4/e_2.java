package n4;

import java.util.function.Consumer;

/** Stand-in for com.google.android.gms.tasks.Task (minified n4.e_2): a task that has already finished. */
public class e_2<T> {
    private final T result;
    private final boolean successful;

    public e_2(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    /** addOnCompleteListener */
    public e_2<T> a(Consumer<e_2<T>> listener) {
        listener.accept(this);
        return this;
    }

    /** addOnSuccessListener */
    public e_2<T> d(Consumer<T> listener) {
        if (successful) listener.accept(result);
        return this;
    }

    /** isSuccessful */
    public boolean h() {
        return successful;
    }

    /** getResult */
    public T f() {
        return result;
    }
}
