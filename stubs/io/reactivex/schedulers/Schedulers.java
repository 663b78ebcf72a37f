// Stand-in for RxJava's io.reactivex.schedulers.Schedulers (b() is the io scheduler).
package io.reactivex.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.b0.a_2;

public final class Schedulers {

    /**
     * io() 线程
     */
    public static Scheduler b() {
        return a_2.b();
    }
}
