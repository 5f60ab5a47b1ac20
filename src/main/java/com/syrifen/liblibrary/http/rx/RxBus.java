/*
 * Delivers in-process events. post hands the event to the main thread through HanderUtils. There,
 * every registered RxBusInit receives it and forwards it only when the event matches its type.
 * subscribe and unsubscribe are package-private, so RxBusInit manages the list.
 */
package com.syrifen.liblibrary.http.rx;

import com.syrifen.liblibrary.utils.HanderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process event bus. post may be called from any thread; every subscriber whose event type
 * matches gets the event on the main thread. Subscribers are added by RxBusInit.
 */
public class RxBus {

    /**
     * Guarded by its own monitor, because posts and subscriptions can come from different threads.
     */
    private static final List<RxBusInit<?>> SUBSCRIBERS = new ArrayList<>();

    public static void post(final Object event) {
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                List<RxBusInit<?>> subscribers;
                synchronized (SUBSCRIBERS) {
                    // Copying the list means that subscribers can be added or removed from inside
                    // a callback without a ConcurrentModificationException. The lock is not held
                    // while callbacks run. A subscriber removed after the copy still gets this
                    // event.
                    subscribers = new ArrayList<>(SUBSCRIBERS);
                }
                for (RxBusInit<?> subscriber : subscribers) {
                    subscriber.deliver(event);
                }
            }
        });
    }

    static void subscribe(RxBusInit<?> subscriber) {
        synchronized (SUBSCRIBERS) {
            SUBSCRIBERS.add(subscriber);
        }
    }

    static void unsubscribe(RxBusInit<?> subscriber) {
        synchronized (SUBSCRIBERS) {
            SUBSCRIBERS.remove(subscriber);
        }
    }
}
