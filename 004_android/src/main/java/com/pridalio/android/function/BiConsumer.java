package com.pridalio.android.function;

/**
 * An operation on two arguments that returns nothing.
 */
public interface BiConsumer<T, U> {

    void accept(T t, U u);
}
