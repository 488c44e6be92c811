/*
 * Wraps a blocking Callable in a single-shot Observable, runs it on the background scheduler
 * through subscribeOn and delivers its result through observeOn on the main one. Every
 * subscription goes into one CompositeDisposable. Call release() when the owner goes away: it
 * disposes every running load, and any subscription added after that is disposed straight away by
 * the CompositeDisposable.
 */
package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Runs loading tasks with RxJava and keeps their subscriptions until release().
 */
public class ResourceLoader {

    private final Scheduler backgroundScheduler;
    private final Scheduler mainScheduler;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Work runs on backgroundScheduler; results come back on mainScheduler.
     */
    public ResourceLoader(Scheduler backgroundScheduler, Scheduler mainScheduler) {
        this.backgroundScheduler = backgroundScheduler;
        this.mainScheduler = mainScheduler;
    }

    /**
     * Emits the callable's result once. A null result or a thrown exception goes to onError.
     */
    public <T> Observable<T> loadAsync(Callable<T> callable) {
        return Observable.create(emitter -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // tryOnError drops the error instead of passing it to RxJavaPlugins when the
                // subscriber has already disposed, so a load cancelled by release() does not raise
                // an undeliverable error.
                emitter.tryOnError(e);
                return;
            }
            // RxJava 2 does not allow null items, so a null result is turned into an error before
            // onNext is ever called.
            if (result == null) {
                emitter.tryOnError(new NullPointerException("The task returned no result"));
                return;
            }
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

    /**
     * Runs the observable in the background and delivers to the observer on the main thread.
     */
    public <T> void subscribe(Observable<T> observable, DisposableObserver<T> observer) {
        add(observable.subscribeOn(backgroundScheduler)
                .observeOn(mainScheduler)
                .subscribeWith(observer));
    }

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void release() {
        disposables.dispose();
    }
}
