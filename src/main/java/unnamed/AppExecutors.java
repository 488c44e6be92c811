/*
 * Creates one shared executor lazily, backed by a single worker thread. getInstance is
 * synchronized, so two first callers cannot create two threads.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for disk and database work, so such jobs run in the order given.
 */
public class AppExecutors {

    private static AppExecutors instance;

    private final Executor backgroundExecutor;

    private AppExecutors() {
        // With a single thread, a task queued later never starts before an earlier one has
        // finished.
        backgroundExecutor = Executors.newSingleThreadExecutor();
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
