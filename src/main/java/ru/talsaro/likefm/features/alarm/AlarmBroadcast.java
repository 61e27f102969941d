/*
 * Reacts to an alarm broadcast by opening AlarmScreen in a new task with the broadcast's extras.
 * It then calls AlarmManagerHelper.setAlarms, which runs even when the intent is null.
 */
package ru.talsaro.likefm.features.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmBroadcast extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Intent alarmScreenIntent = new Intent(context, AlarmScreen.class);
            // The receiver's context has no activity task, so starting an activity from it needs
            // NEW_TASK.
            alarmScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // AlarmScreen reads the timeHour and timeMinute extras from these copied values.
            alarmScreenIntent.putExtras(intent);
            context.startActivity(alarmScreenIntent);
        }
        // Set the alarm here.
        AlarmManagerHelper.setAlarms(context);
    }
}
