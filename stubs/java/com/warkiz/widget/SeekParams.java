// Stand-in for IndicatorSeekBar (com.warkiz.widget), which no registry serves: own code, only the
// members the app calls.
package com.warkiz.widget;

/**
 * What a seek bar reports while it moves.
 */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
