// Stand-in for Google Play Games' AnnotatedData, which can't be had here.
package com.google.android.gms.games;

/**
 * Has no isStale(), unlike Play Games' class.
 */
public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
