package ru.talsaro.likefm.features.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import ru.talsaro.likefm.features.mainScreen.domain.model.alarm.AlarmModel;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;

/**
 * Schedules every enabled alarm of the DB at its next time; AlarmBroadcast calls it again after
 * each firing. One PendingIntent per alarm id, so rescheduling replaces the earlier one.
 */
public class AlarmManagerHelper {

    public static void setAlarms(Context ctx) {
        List<AlarmModel> alarms = DB.getInstance(ctx).getAlarms();
        if (alarms == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (AlarmModel alarm : alarms) {
            if (!alarm.isEnabled) {
                continue;
            }
            Intent intent = new Intent(ctx, AlarmBroadcast.class)
                    .putExtra("timeHour", alarm.timeHour)
                    .putExtra("timeMinute", alarm.timeMinute);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, (int) alarm.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime(alarm, Calendar.getInstance()), pi);
        }
    }

    /**
     * The first moment after now at the alarm's hour and minute on one of its repeating days
     * (index Calendar.DAY_OF_WEEK - 1), or on any day when none is set.
     */
    static long nextTime(AlarmModel alarm, Calendar now) {
        boolean anyDay = true;
        for (int i = 0; i < 7; i++) {
            if (alarm.getRepeatingDay(i)) anyDay = false;
        }
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
        next.set(Calendar.MINUTE, alarm.timeMinute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (!next.after(now) || !(anyDay || alarm.getRepeatingDay(next.get(Calendar.DAY_OF_WEEK) - 1))) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }
}
