// Stand-in for RxJava's io.reactivex.schedulers.Schedulers, with only io().
package io.reactivex.schedulers;

import io.reactivex.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Schedulers {

    private static final Scheduler IO = new Scheduler() {
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        public void execute(Runnable work) {
            pool.execute(work);
        }
    };

    /**
     * io() 线程
     */
    public static Scheduler io() {
        return IO;
    }
}
