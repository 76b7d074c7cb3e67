/*
 * Foreground service that plays a looping sound, with optional vibration, behind a high-priority
 * "time up" notification, and stops itself after the auto-stop length from settings. onCreate sets
 * the shared TimerState to ZERO, applies the volume through SoundUtil and schedules the
 * auto-cancel Runnable. onStartCommand posts the notification and starts asynchronous preparation
 * of the sound; onPrepared then starts playback and vibration. Teardown goes through
 * audioStopAndVibratorCancel, reached from the auto-cancel Runnable or from onDestroy.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class RingService extends Service implements MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private PrefUtil prefUtil;
    private Handler handler;
    private Runnable autoCancel;
    private SoundUtil soundUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // TimerStateの取得
        MyApplication application = (MyApplication) getApplication();
        TimerState timerState = application.getTimerState();

        prefUtil = new PrefUtil(this);

        // The code is written only when it differs, so the app-wide TimerState reads ZERO from
        // this point on.
        if(!timerState.codeEquals(TimerState.ZERO)) {
            // アプリのTimerStateのコードを0に変更
            timerState.setCode(TimerState.ZERO);
        }

        soundUtil = new SoundUtil(this);
        soundUtil.setVolume(false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // AutoCancel時発生
        handler = new Handler();
        // Fires once after the auto-stop delay unless onDestroy removes it first. It releases the
        // player, records the auto-cancel in PrefUtil and broadcasts SERVICE_AUTO_CANCELED. It
        // then calls stopSelf, and the resulting onDestroy finds a null player and skips a second
        // release.
        autoCancel = new Runnable() {
            @Override
            public void run() {
                audioStopAndVibratorCancel();

                prefUtil.saveAutoCanceled(true);

                //AutoCancel発生をブロードキャストで通知
                Intent intent = new Intent("SERVICE_AUTO_CANCELED");
                sendBroadcast(intent);

                stopSelf();
            }
        };

        // The delay is in milliseconds from settings; the default "60" gives 60000 ms.
        handler.postDelayed(autoCancel, prefUtil.getAutoStopLength());
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        String notifTitle = context.getString(R.string.notif_title_time_up);

        //ノティフィケーションをタップした時の挙動を定義
        //タップ時のActivity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        //タップ時のPendingIntent
        PendingIntent notifContentIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);

        //全画面ノティフィケーションを行う場合の定義
        Intent fullScreenIntent = new Intent(this, MainActivity.class);//全画面の時の
        // Request codes 0 and 1 differ, so this PendingIntent and the content intent stay separate
        // even though both target MainActivity.
        PendingIntent notifFullScreenIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);//全画面の時の


        // ノティフィケーションマネージャー
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Android 8.0 (Oreo) 以降の新しい通知シェードに対応するようにします
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知チャンネルとしてdefaultを追加
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default",
                    // チャンネル名には通知のタイトルを使う
                    notifTitle,
                    // 重要度は高
                    NotificationManager.IMPORTANCE_HIGH);

            // getSystemService can return null, and the channel is then not created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        /* ノティフィケーションを表示する（Notificationオブジェクト） */
        Notification notification = new NotificationCompat.Builder(this, "default")
                .setContentTitle(notifTitle)//ノティフィケーション用のタイトル
                .setSmallIcon(R.drawable.ic_notif) //ステータスバーノティフィケーションできるアイコン
                .setContentText(context.getString(R.string.notif_msg_time_up))//ノティフィケーション用のテキスト
                .setAutoCancel(true)//タップ時にノティフィケーションを消す
                .setContentIntent(notifContentIntent)//ノティフィケーションをタップした時の挙動
                .setWhen(System.currentTimeMillis())//ステータスバーに時間表示
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(notifFullScreenIntent,true)
                .build();

        startForeground(1, notification);

        // 再生準備
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // The stream type is set before setDataSource and prepareAsync, because MediaPlayer
        // requires it before preparation. The use_music_volume setting picks between the music and
        // alarm volume.
        if (prefUtil.isUseMusicVolume()) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        }

        // 繰り返し再生設定
        mediaPlayer.setLooping(true);

        // MediaPlayerにResourceを関連付ける
        try {
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + prefUtil.getTimerSound()));
            // Preparation is asynchronous and playback starts in onPrepared. If setDataSource
            // throws, prepareAsync is never reached and the sound never starts.
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();

        if (prefUtil.isTimerVibration()) {
            // Wait 550 ms, then vibrate 800 ms; repeat index 0 loops the whole 1350 ms cycle until
            // vibrator.cancel().
            long[] pattern = {550, 800}; // OFF/ONの時間を指定

            vibrator.vibrate(pattern, 0); // 繰り返し再生
        }
    }

    /**
     * mediaPlayer must be non-null here. onDestroy checks for that before calling. Only a playing
     * player is stopped: one whose data source failed was never prepared.
     */
    private void audioStopAndVibratorCancel(){
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        releaseMediaPlayer();
        vibrator.cancel();
    }

    private void releaseMediaPlayer(){
        // Reset and then release frees the player; setting the field to null lets the null check
        // in onDestroy skip a second release.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volume is restored only while the app is not in the foreground; otherwise it stays as
        // SoundUtil set it in onCreate.
        if(!MyLifecycleListener.isApplicationInForeground()) {
            // アプリがバックグラウンドの時は音量を戻す
            soundUtil.resetVolume();
        }

        if (mediaPlayer != null) {
            audioStopAndVibratorCancel();
        }

        // Removes the auto-cancel if it has not fired yet, so it cannot run after the service is
        // destroyed.
        handler.removeCallbacks(autoCancel);
    }

}
