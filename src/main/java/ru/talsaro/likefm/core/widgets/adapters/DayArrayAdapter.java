package ru.talsaro.likefm.core.widgets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.talsaro.likefm.R;

/**
 * Wheel of 26 days ending today: index 0 is 25 days back and index 25 is today.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

    // Количество дней
    public final int daysCount = 25;

    // Ссылка на текущую дату
    public Calendar calendar;


    // Конструктор
    public DayArrayAdapter(Context context, Calendar current) {
        super(context, R.layout.time2_day, 0);
        this.calendar = current;
        setItemTextResource(R.id.time2_monthday);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);


        // Offset from the reference date, e.g. index 25 gives 0 ("Сегодня") and index 0 gives -25.
        int dayOffset = index - daysCount;
        // A clone is needed because add would otherwise shift the shared calendar for every later
        // item. From 3 January an offset of -5 gives 29 December of the year before.
        Calendar newCalendar = (Calendar) calendar.clone();
        newCalendar.add(Calendar.DAY_OF_YEAR, dayOffset);

        TextView weekday = view.findViewById(R.id.time2_weekday);
        if (dayOffset == 0) {
            weekday.setText("");
        } else {
            weekday.setText(new SimpleDateFormat("EEE").format(newCalendar.getTime()));
        }

        TextView monthday = view.findViewById(R.id.time2_monthday);
        if (dayOffset == 0) {
            monthday.setText("Сегодня");
            monthday.setTextColor(Color.WHITE);
        } else {
            monthday.setText(new SimpleDateFormat("MMM d").format(newCalendar.getTime()));
            monthday.setTextColor(Color.WHITE);
        }

        return view;
    }


    // Количество value для дней
    public int getItemsCount() {
        // Offsets -25 through 0 inclusive make 26 items.
        return  daysCount + 1;
    }

    // Возвращает text для определённого item
    protected CharSequence getItemText(int index) {
        // Empty because getItem fills both text views itself.
        return "";
    }
}
