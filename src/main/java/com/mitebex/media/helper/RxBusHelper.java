/*
 * Forwards an int event code to RxBus, so every sender posts its code through this one point.
 */
package com.mitebex.media.helper;

import com.syrifen.liblibrary.http.rx.RxBus;

/**
 * Posts the app's Integer event codes on the bus. MainFragment is the subscriber: 1 re-queries
 * the works, 2 reloads the drafts on its next resume, 3/4/6 set the works/drafts/music count from
 * the list shown, 5 re-queries the music.
 */
public class RxBusHelper {

    public static void post(int code) {
        RxBus.post(code);
    }
}
