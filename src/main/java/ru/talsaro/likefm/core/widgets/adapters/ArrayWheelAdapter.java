package ru.talsaro.likefm.core.widgets.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array: item i shows items[i].toString() in a TextView made in code.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    // Конструктор
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, 0, 0);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
