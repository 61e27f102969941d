package ru.talsaro.likefm.core.widgets.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel, may reuse cachedView, and tells registered observers about data
 * changes.
 */
public interface WheelViewAdapter {

    // Возвращает количество items
    int getItemsCount();

    // Возвращает item View
    View getItem(int index, View cachedView, ViewGroup parent);

    // Возвращает пустой item View
    View getEmptyItem(View cachedView, ViewGroup parent);

    // Подключиться на DataSetObserver
    void registerDataSetObserver(DataSetObserver observer);

    // Отключить DataSetObserver
    void unregisterDataSetObserver(DataSetObserver observer);
}
