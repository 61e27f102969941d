package ru.talsaro.likefm.core.widgets;

/**
 * Implementations get both the old and the new current item in one callback.
 */
public interface OnWheelChangedListener {

    /*
    Called when items had been changed
    @param wheel the wheel view whose state has changed.
     @param oldValue the old value of current item
    @param newValue the new value of current item
     */

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
