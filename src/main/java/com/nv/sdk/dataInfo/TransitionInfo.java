/*
 * Holds what TimelineUtil2.setTransition puts between a clip and the next one: an id, a mode that
 * says whether the id is a built-in name or a package uuid, and a length in microseconds.
 * setTransition divides that length by 1,000,000 to get a scale factor.
 */
package com.nv.sdk.dataInfo;

import java.io.Serializable;

/**
 * The transition played after a clip, into the next one. An empty id means no transition.
 */
public class TransitionInfo implements Serializable, Cloneable {
    /** The id is the name of a transition built into the engine. */
    public static final int TRANSITIONMODE_BUILTIN = 0;
    /** The id is the uuid of an installed transition package. */
    public static final int TRANSITIONMODE_PACKAGE = 1;

    /**
     * Empty by default, so a new clip has no transition; setTransition also reads null as empty.
     */
    private String transitionId = "";
    private int transitionMode = TRANSITIONMODE_BUILTIN;
    /** Duration in microseconds. */
    private long transTime = 1000000;

    public TransitionInfo() {
    }

    @Override
    public TransitionInfo clone() {
        try {
            // The fields are a String and primitives, so the shallow copy shares nothing that can
            // change.
            return (TransitionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(String transitionId) {
        this.transitionId = transitionId;
    }

    public int getTransitionMode() {
        return transitionMode;
    }

    public void setTransitionMode(int transitionMode) {
        this.transitionMode = transitionMode;
    }

    public long getTransTime() {
        return transTime;
    }

    public void setTransTime(long transTime) {
        this.transTime = transTime;
    }
}
