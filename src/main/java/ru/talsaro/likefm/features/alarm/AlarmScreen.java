/*
 * Shows the alarm over the lock screen with its time and a dismiss button, and starts
 * AlarmPlayService, which makes the sound. onResume adds window flags that dismiss the keyguard,
 * keep the screen on and turn it on, and it takes a timed full wake lock. Pressing the button or
 * destroying the activity stops the service, and onDestroy also releases the lock.
 */
package ru.talsaro.likefm.features.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.talsaro.likefm.R;

public class AlarmScreen extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();

    private PowerManager.WakeLock mWakeLock;
    /**
     * 60 * 1000 = 60000 ms, so each acquire in onResume keeps the screen awake for one minute.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;

    Toolbar toolbar;

    ImageView icon_alarm;
    String tone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_alarm_screen);

        toolbar = findViewById(R.id.alarm_tollbar);
        toolbar.setTitle(R.string.alarm_tab_name);
        setSupportActionBar(toolbar);

        icon_alarm = findViewById(R.id.icon_alarm);
        //set color DarkGray
        icon_alarm.setColorFilter(Color.parseColor("#333333"));
        Glide.with(this)
                .load(R.drawable.alarm_screen_icon)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(icon_alarm);

        // AlarmBroadcast copies its broadcast's extras into this intent; a missing value reads as
        // 0.
        int timeHour = getIntent().getIntExtra("timeHour", 0);
        int timeMinute = getIntent().getIntExtra("timeMinute", 0);
        TextView alarm_screen_time = findViewById(R.id.alarm_screen_time);
        // Each value is zero-padded to two digits, so hour 7 and minute 5 show as "07 : 05".
        alarm_screen_time.setText(String.format("%02d : %02d", timeHour, timeMinute));


        Button alarm_screen_button = findViewById(R.id.alarm_screen_button);
        alarm_screen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the service ends playback through its onDestroy. Finishing then leads
                // to this activity's onDestroy, which calls stopService again and finds nothing
                // running.
                stopService(new Intent(AlarmScreen.this, AlarmPlayService.class));
                AlarmScreen.this.finish();

            }
        });


        // The service runs on its own; this activity only starts it and stops it.
        startService(new Intent(this, AlarmPlayService.class));

        // The flags are cleared here, but onResume always follows onCreate and sets all four
        // again, so the window still shows over the lock screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();

    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock lapses after
        // WAKELOCK_TIMEOUT unless onDestroy releases it first; onResume takes it again once lapsed.
        if(mWakeLock == null) {
            //getting wake lock
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        }

        if(!mWakeLock.isHeld())
            mWakeLock.acquire(WAKELOCK_TIMEOUT);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whatever ends the activity, the button or the system, the lock is released and the
        // service stopped, so the sound does not outlive the screen.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        stopService(new Intent(this, AlarmPlayService.class));
        this.finish();

    }


}
