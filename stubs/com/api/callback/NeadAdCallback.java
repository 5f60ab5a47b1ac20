// Stand-in for the server library's ad-decision callback (com.api.callback), which can't be had.
package com.api.callback;

public interface NeadAdCallback {

    /**
     * nead: whether the splash ad is to be shown.
     */
    void neadAd(boolean nead);
}
