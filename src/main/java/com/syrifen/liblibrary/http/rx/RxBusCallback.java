/*
 * Called by RxBusInit only with events that are instances of T, already cast.
 */
package com.syrifen.liblibrary.http.rx;

/**
 * Receives RxBus events on the main thread.
 */
public interface RxBusCallback<T> {
    void onReceive(T event);
}
