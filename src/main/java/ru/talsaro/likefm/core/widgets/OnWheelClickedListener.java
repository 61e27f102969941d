package ru.talsaro.likefm.core.widgets;

/*
 Interface for listener which will be invoked when an item in wheel view had been selected
 */

public interface OnWheelClickedListener {
    /*
     Callback method to be invoked when an item in wheel view had been selected

     @param wheel
             the wheel view
     @param itemIndex
            the index of clicked item
     */

    void onItemClicked(WheelView wheel, int itemIndex);
}
