// Stand-in for RxJava's io.reactivex.functions.Consumer (RxJava is not on the class path).
package io.reactivex.functions;

public interface Consumer<T> {
    void accept(T t) throws Exception;
}
