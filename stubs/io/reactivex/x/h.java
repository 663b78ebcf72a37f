// Stand-in for RxJava's Function under its obfuscated name io.reactivex.x.h.
package io.reactivex.x;

import io.reactivex.functions.Function;

public interface h<T, R> extends Function<T, R> {
}
