/*
 * Plays a short warning sound once before the timer's alarm, with optional vibration, while
 * running as a foreground service with a low-priority notification. The request code chooses the
 * ten or five title and icon. The sound pool plays once loading is complete, and the service stops
 * itself three seconds later, releasing the pool in onDestroy.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zalravan.ut_app.uttimer.alarms.AlarmUtil;

public class PreAlarmService extends Service {
    /**
     * Created in onStartCommand and released in onDestroy.
     */
    private SoundPool soundPool;
    private Vibrator vibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        //バイブレーションのインスタンス生成
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The ten-minute code selects the "ten" title and icon. Any other value, including the
        // timer's code when the extra is missing, selects "five".
        int requestCode = intent.getIntExtra("requestCode", AlarmUtil.REQUEST_CODE_TIMER);
        PrefUtil prefUtil = new PrefUtil(this);
        String contentText = getNotifTitle(requestCode);

        // From Android O a notification needs a channel; the channel id "Pre-alarm" must match the
        // one given to the builder below, and its name is the current title.
        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifChannel = new NotificationChannel("Pre-alarm", contentText, NotificationManager.IMPORTANCE_LOW);
            if (notifManager != null) notifManager.createNotificationChannel(notifChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Pre-alarm")
                .setContentTitle(contentText)
                .setSmallIcon(getNotifIcon(requestCode))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_LOW);
        Notification notification = builder.build();

        // Going foreground with notification id 2 lets the service keep running while it plays.
        startForeground(2, notification);

        final int preAlarmId;
        // On Lollipop and later, the audio usage chooses which volume applies: media when the
        // music-volume preference is set, alarm otherwise. One stream is enough for the single
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            if (prefUtil.isUseMusicVolume()) {
                attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            } else {
                attrBuilder.setUsage(AudioAttributes.USAGE_ALARM);
            }
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setAudioAttributes(attrBuilder.build());
            poolBuilder.setMaxStreams(1);
            soundPool = poolBuilder.build();
        } else {
            //Lollipop未満はstreamTypeで音量の種類を指定
            if (prefUtil.isUseMusicVolume()) {
                soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            } else {
                soundPool = new SoundPool(2, AudioManager.STREAM_ALARM, 0);
            }
        }
        // Loading is asynchronous, so playing must wait for the load-complete callback below.
        preAlarmId = soundPool.load(getApplicationContext(), R.raw.pre_alarm,1);
        //onLoadCompleteのコールバックを待って再生
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays once at full left and right volume with no loop and normal rate.
                soundPool.play(preAlarmId,1.0f,1.0f,0,0,1.0f);
                //振動する設定なら振動させる
                if(prefUtil.isTimerVibration()) vibrator.vibrate(500);

                //音源が最後まで再生されることを期待して3秒のディレイをかける
                Handler handler = new Handler(Looper.getMainLooper());
                // Stopping after 3,000 ms leaves time for the sound to finish before onDestroy
                // releases the pool.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 3000);
            }
        });

        // If the system kills the service, it is not restarted, so the warning is not replayed.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    private String getNotifTitle(int requestCode) {
        if(requestCode == AlarmUtil.REQUEST_CODE_PRE_ALARM_TEN) {
            return getString(R.string.txt_ring_after_ten);
        } else {
            return getString(R.string.txt_ring_after_five);
        }
    }

    private int getNotifIcon(int requestCode) {
        if(requestCode == AlarmUtil.REQUEST_CODE_PRE_ALARM_TEN) {
            return R.drawable.ic_notif10;
        } else {
            return R.drawable.ic_notif5;
        }
    }

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //使用しない
        return null;
    }
}
