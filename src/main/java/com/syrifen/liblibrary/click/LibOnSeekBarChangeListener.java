/*
 * Implements all three SeekBar callbacks as no-ops, so a subclass overrides only those it needs.
 * Being abstract, it is used through a subclass.
 */
package com.syrifen.liblibrary.click;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty methods; override the ones needed.
 */
public abstract class LibOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
