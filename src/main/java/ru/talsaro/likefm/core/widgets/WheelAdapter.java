package ru.talsaro.likefm.core.widgets;

// Adapter интерфейс для WheelView


public interface WheelAdapter {

    // Возвращает items count
    int getItemsCount();

    // Возвращает item значение по указаному index
    String getItem(int index);

    // Возвращает максимальную длину item
    int getMaximumLength();
}
