package com.elrofen.app.blecontrol.network.scheduler;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

/**
 * Supplies RxJava schedulers for computation, IO and the Android main thread, plus a transformer
 * that applies schedulers to a stream.
 */
public interface BaseSchedulerProvider {

    /**
     * 计算用Context
     *
     * @return
     */
    Scheduler computation();

    /**
     * io用的
     *
     * @return
     */
    Scheduler io();

    /**
     * 安卓主线程用
     *
     * @return
     */
    Scheduler ui();

    /**
     * 绑定到主线程监听或 请求网络的代码块儿
     *
     * @param <T>
     * @return
     */
    <T> ObservableTransformer<T, T> applySchedulers();

}
