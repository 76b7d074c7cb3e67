/*
 * Plays a short touch sound through a SoundPool and sets the alarm stream volume from stored
 * preferences. The music-volume preference decides two things: which stream the pool plays on, and
 * whether setVolume and resetVolume change the alarm stream at all. initSoundPool must run before
 * touchSound, because the pool is only created there.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundUtil {

    private SoundPool soundPool;
    private int touchSoundId;
    private AudioManager audioManager;
    private Context context;
    private final PrefUtil prefUtil;

    public SoundUtil(Context context){
        this.context = context;
        prefUtil = new PrefUtil(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void initSoundPool(){
        if (prefUtil.isUseMusicVolume()){
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_ALARM, 0);
        }
        // The returned id is what touchSound plays, so it only works with the pool created in this
        // call.
        touchSoundId = soundPool.load(context, R.raw.touch_sound, 0);
    }

    public void touchSound(){
        if(prefUtil.isRingTouchSound()){
            // Plays once at full left and right volume, with no loop and at normal rate.
            soundPool.play(touchSoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public void setVolume(boolean isTouchVolume){
        if (!prefUtil.isUseMusicVolume()){
            // The current alarm volume is saved only while the stored value is not set, so
            // repeated calls keep the first saved volume.
            if (prefUtil.getCurrentAlarmVolume() == PrefUtil.VOLUME_NOT_SET) prefUtil.saveCurrentAlarmVolume(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            if (isTouchVolume){
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, prefUtil.getTouchVolume(), 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, prefUtil.getTimerVolume(), 0);
            }
        }
    }

    public void resetVolume(){
        if (!prefUtil.isUseMusicVolume()){
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, prefUtil.getOriginalAlarmVolume(), 0);
        }
    }

    /**
     * The seek bar starts at zero, so its range is max minus min; with max 7 and min 1 this gives
     * 6.
     */
    public int getSeekBarMaxValue(){
        return getMaxVolume() - getMinVolume();
    }

    public int getMaxVolume(){
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    public int getMinVolume(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
        } else {
            // Below Android 9 the platform offers no minimum query, so 1 is assumed.
            return 1;
        }
    }
}
