package ru.talsaro.likefm.features.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmBroadcast extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent skips the alarm screen, but alarms are still rescheduled below.
        if (intent != null) {
            Intent intent1 = new Intent(context, AlarmScreen.class);
            // Required when starting an activity from a receiver's non-activity context.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtras(intent);
            context.startActivity(intent1);
        }
        // Set the alarm here.
        AlarmManagerHelper.setAlarms(context);
    }
}
