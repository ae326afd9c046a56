// Stand-in for the platform interface com.android.internal.util.Predicate, which older Android
// releases shipped and the served ACRA 4.9.2 still refers to (ACRA.init, log and file readers);
// the SDK 35 classes the app runs on here no longer hold it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
