// Stand-in for RxJava's io.reactivex.functions.Function.
package io.reactivex.functions;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
