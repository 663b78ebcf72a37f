// Stand-in for RxJava's Flowable under its obfuscated name io.reactivex.f, with only the chain the
// app uses: f.a(item).a(scheduler).a(function).a(consumer). The item and the mapping are computed
// on the chosen scheduler's thread; the consumer is then called on the main thread.
package io.reactivex;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class f<T> {

    private final Callable<T> source;

    private final Scheduler scheduler;

    private f(Callable<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    /**
     * just(item)
     */
    public static <T> f<T> a(final T item) {
        return new f<>(new Callable<T>() {
            @Override
            public T call() {
                return item;
            }
        }, null);
    }

    /**
     * 指定执行线程
     */
    public f<T> a(Scheduler scheduler) {
        return new f<>(source, scheduler);
    }

    /**
     * map
     */
    public <R> f<R> a(final Function<? super T, ? extends R> mapper) {
        return new f<>(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return mapper.apply(source.call());
            }
        }, scheduler);
    }

    /**
     * subscribe(onNext)；出错时只打印异常
     */
    public void a(final Consumer<? super T> consumer) {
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
