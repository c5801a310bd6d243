/*
 * One shared RxJava scheduler provider: the computation and IO pools, the Android main thread, and
 * a transformer that pairs them.
 */
package com.elrofen.app.blecontrol.network.scheduler;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the IO pool and report on the main thread.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    /**
     * Built when the class loads, so getInstance needs no locking and always returns this object.
     */
    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn moves the upstream work to io(); observeOn delivers items, errors and
        // completion on the main thread, where views may be touched.
        return observable -> observable.subscribeOn(io()).observeOn(ui());
    }
}
