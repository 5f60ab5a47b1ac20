/*
 * Ties a callback to RxBus for events of one class. The instance subscribes itself in its
 * constructor and, in deliver, passes on only the events of that class. A host that is a
 * LifecycleOwner gets an observer that unsubscribes at ON_DESTROY.
 */
package com.syrifen.liblibrary.http.rx;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

/**
 * Subscribes a callback to RxBus events of one type. A host that has a lifecycle (a fragment or
 * an activity) ends the subscription when it is destroyed.
 */
public class RxBusInit<T> {

    private final Class<T> eventType;
    private final RxBusCallback<T> callback;

    public RxBusInit(Class<T> eventType, Object host, RxBusCallback<T> callback) {
        this.eventType = eventType;
        this.callback = callback;
        // Subscription starts right away; for a host without a lifecycle, nothing in this class
        // removes it.
        RxBus.subscribe(this);
        if (host instanceof LifecycleOwner) {
            ((LifecycleOwner) host).getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        RxBus.unsubscribe(RxBusInit.this);
                        // The observer also detaches itself, so the host's Lifecycle keeps no
                        // reference after destroy.
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    void deliver(Object event) {
        // isInstance also accepts subclasses of eventType, and a null event never matches.
        if (eventType.isInstance(event)) {
            callback.onReceive(eventType.cast(event));
        }
    }
}
