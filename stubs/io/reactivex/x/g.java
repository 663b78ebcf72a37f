// Stand-in for RxJava's Consumer under its obfuscated name io.reactivex.x.g.
package io.reactivex.x;

import io.reactivex.functions.Consumer;

public interface g<T> extends Consumer<T> {
}
