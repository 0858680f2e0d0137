// Stand-in for the hidden framework interface that Fresco 1.3.0 needs and SDK 35 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
