// Stand-in for RxJava's Schedulers under its obfuscated name io.reactivex.b0.a_2.
package io.reactivex.b0;

import io.reactivex.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class a_2 {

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
    public static Scheduler b() {
        return IO;
    }
}
