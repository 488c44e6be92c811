package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx schedulers: getIoExecutor for background work, mainThread for delivering results.
 */
public class ExecutorProvider {

    public static Scheduler getIoExecutor() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
