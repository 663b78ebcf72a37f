// Stand-in for RxJava's io.reactivex.Flowable, with only the chain the app uses:
// Flowable.just(item).subscribeOn(scheduler).map(function).subscribe(consumer). The item and the
// mapping are computed on the chosen scheduler's thread; the consumer is then called on the main
// thread. An exception from the mapping or the consumer is only printed.
package io.reactivex;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class Flowable<T> {

    private final Callable<T> source;

    private final Scheduler scheduler;

    private Flowable(Callable<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    public static <T> Flowable<T> just(final T item) {
        return new Flowable<>(new Callable<T>() {
            @Override
            public T call() {
                return item;
            }
        }, null);
    }

    /**
     * 指定执行线程
     */
    public Flowable<T> subscribeOn(Scheduler scheduler) {
        return new Flowable<>(source, scheduler);
    }

    public <R> Flowable<R> map(final Function<? super T, ? extends R> mapper) {
        return new Flowable<>(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return mapper.apply(source.call());
            }
        }, scheduler);
    }

    /**
     * 出错时只打印异常
     */
    public void subscribe(final Consumer<? super T> consumer) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final T value;
                try {
                    value = source.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            consumer.accept(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        if (scheduler == null) {
            work.run();
        } else {
            scheduler.execute(work);
        }
    }
}
