// Stand-in for RxJava's io.reactivex.functions.Function (RxJava is not on the class path).
package io.reactivex.functions;

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
