/*
 * onResult delivers the value; onError's message may be null.
 */
package de.zalnono.serviceapp.interfaces;

public interface ICallback<T> {
    void onResult(T result);

    void onError(String message);
}
