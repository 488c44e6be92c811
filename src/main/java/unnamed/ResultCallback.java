/*
 * A single-method callback through which a finished task hands over its result.
 */
package unnamed;

/**
 * Receives the result of a finished task.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
