/*
 * Stand-in for the indicator-seek-bar library of the same name, which no registry here serves:
 * what an IndicatorSeekBar tells its listener.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
