package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx schedulers: io for background work, getDefaultExecutor for the main thread, where results
 * are delivered by default.
 */
public class ThreadPools {

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler getDefaultExecutor() {
        return AndroidSchedulers.mainThread();
    }
}
