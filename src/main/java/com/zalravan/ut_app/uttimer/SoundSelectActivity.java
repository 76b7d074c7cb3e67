/*
 * Screen for choosing the timer's sound and volume. Two parallel lists hold the raw sound ids and
 * their titles in the same order, so one list position selects both. Tapping a row plays that
 * sound once and saves its id. Moving the seek bar sets the alarm stream volume, saves it and
 * starts a preview if none exists. Previews run through audioStart, audioStop and
 * releaseMediaPlayer, and mediaPlayer is null whenever no preview exists. onStart applies
 * SoundUtil's volume, and onStop restores it and stops any preview.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalravan.ut_app.uttimer.alarms.AlarmUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundSelectActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Null when no preview exists; audioStop and releaseMediaPlayer need it non-null, so their
     * callers check first.
     */
    private MediaPlayer mediaPlayer;
    private List<Integer> timerSoundList;
    private List<String> timerSoundTitleList;
    private PrefUtil prefUtil;
    private SoundUtil soundUtil;
    private AudioManager audioManager;
    private TextView tvVolume;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = (MyApplication) getApplication();
        prefUtil = new PrefUtil(this);
        soundUtil = new SoundUtil(this);
        // Blocked while the timer is running or the ring service is running.
        if (prefUtil.getTimerStateCode() == TimerState.RUNNING || (new AlarmUtil(this)).isRingServiceWorking()) {
            application.showCancelableToast(getResources().getString(R.string.toast_warning_cannot_do), Toast.LENGTH_LONG);
            // finish() does not return from onCreate, so the rest of the method still runs before
            // the activity closes.
            finish();
        }

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(new ColorStyle(this).returnStyle());
        setContentView(R.layout.activity_sound_select);

        // 画面を点灯したままにする
        if (prefUtil.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // アクションバーを設定
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getResources().getString(R.string.bar_sound_volume));
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The two lists must keep the same length and order, because one position indexes both.
        createTimerSoundList();
        createTimerSoundTitleList();

        // 保存済みの音をリスト中で選択状態にする（見つからなければ先頭）
        int item_select = timerSoundList.indexOf(prefUtil.getTimerSound());
        // indexOf returns -1 when the saved id is not in the list, and the first row is then
        // selected. A saved timer3, for example, gives row 2.
        if (item_select == -1) {
            item_select = 0;
        }

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.row_sound_select, timerSoundTitleList);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int id_from_list = timerSoundList.get(position);

                audioStart(id_from_list);
                // Saved on tap, so leaving the screen keeps the last sound tapped.
                prefUtil.saveTimerSound(id_from_list);
            }
        });
        listView.setItemChecked(item_select, true);
        // VolumeBar系
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBar = findViewById(R.id.seek_bar);
        // 音量の最大値を設定する
        seekBar.setMax(soundUtil.getSeekBarMaxValue());
        // 初期の音量設定
        seekBar.setProgress(prefUtil.getTimerVolume() - soundUtil.getMinVolume());
        seekBar.setOnSeekBarChangeListener(this);

        //音量数値表示
        tvVolume = findViewById(R.id.tv_volume);
        tvVolume.setText(String.valueOf(prefUtil.getTimerVolume()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //ボリュームが変更されたらmediaPlayer が null ならprefUtil.getTimerSound()を再生
        if (mediaPlayer == null) {
            // The saved sound starts only when no preview exists, so dragging the bar does not
            // restart playback on every step.
            audioStart(prefUtil.getTimerSound());
        }
        //音量設定
        int targetVolume = progress + soundUtil.getMinVolume();
        // fromUser is not checked, so every progress change sets the alarm stream volume and saves
        // it. Flag 0 asks for no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, targetVolume, 0);
        //Prefにも保存
        prefUtil.saveTimerVolume(targetVolume);
        //数字も変える
        tvVolume.setText(String.valueOf(targetVolume));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void createTimerSoundList() {
        timerSoundList = new ArrayList<>();
        timerSoundList.add(R.raw.timer1);
        timerSoundList.add(R.raw.timer2);
        timerSoundList.add(R.raw.timer3);
        timerSoundList.add(R.raw.rotary_phone);
        timerSoundList.add(R.raw.cuckoo_clock);
        timerSoundList.add(R.raw.ave_maria);
        timerSoundList.add(R.raw.pomp_and_circumstance);
        timerSoundList.add(R.raw.joy_of_mans_desiring);
        timerSoundList.add(R.raw.the_planets_jupiter);
        timerSoundList.add(R.raw.waltz_of_the_flowers);
        timerSoundList.add(R.raw.eine_kleine);
        timerSoundList.add(R.raw.loves_greeting);
        timerSoundList.add(R.raw.for_elise);
        timerSoundList.add(R.raw.four_seasons_spring);
        timerSoundList.add(R.raw.turkish_march_mozart);
    }

    private void createTimerSoundTitleList() {
        timerSoundTitleList = new ArrayList<>();
        timerSoundTitleList.add(getResources().getString(R.string.sound_timer1));
        timerSoundTitleList.add(getResources().getString(R.string.sound_timer2));
        timerSoundTitleList.add(getResources().getString(R.string.sound_timer3));
        timerSoundTitleList.add(getResources().getString(R.string.sound_rotary_phone));
        timerSoundTitleList.add(getResources().getString(R.string.sound_cuckoo_clock));
        timerSoundTitleList.add(getResources().getString(R.string.sound_ave_maria));
        timerSoundTitleList.add(getResources().getString(R.string.sound_pomp_and_circumstance));
        timerSoundTitleList.add(getResources().getString(R.string.sound_joy_of_mans_desiring));
        timerSoundTitleList.add(getResources().getString(R.string.sound_the_planets_jupiter));
        timerSoundTitleList.add(getResources().getString(R.string.sound_waltz_of_the_flowers));
        timerSoundTitleList.add(getResources().getString(R.string.sound_eine_kleine));
        timerSoundTitleList.add(getResources().getString(R.string.sound_loves_greeting));
        timerSoundTitleList.add(getResources().getString(R.string.sound_for_elise));
        timerSoundTitleList.add(getResources().getString(R.string.sound_four_seasons_spring));
        timerSoundTitleList.add(getResources().getString(R.string.sound_turkish_march_mozart));
    }

    private void audioStart(int sound) {
        if (mediaPlayer != null) {
            // Any earlier preview is stopped and released first, so at most one player exists at a
            // time.
            audioStop();
        }

        // 再生準備
        mediaPlayer = new MediaPlayer();
        // Always the alarm stream, which is the stream the seek bar sets.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        // 繰り返し再生しない設定
        mediaPlayer.setLooping(false);

        // MediaPlayerにResourceを関連付ける
        try {
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + sound));
            // prepareAsync returns at once, and the prepared listener below starts playback when
            // preparation finishes.
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 準備完了時の動作（リスナー）
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        // 再生完了時の動作（リスナー）
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion sets mediaPlayer to null, so the next seek bar change
                // starts a new preview.
                audioStop();
            }
        });
    }

    private void audioStop() {
        // Requires a non-null mediaPlayer.
        mediaPlayer.stop();
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // 戻るボタン
        if (id == android.R.id.home) {
            // Home finishes the screen, and the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // VolumeSetting
        soundUtil.setVolume(false);
    }

    @Override
    protected void onStop() {
        // Pairs with the setVolume call in onStart: the volume is restored and any preview stopped
        // once the screen is no longer visible.
        super.onStop();
        // VolumeReSetting
        soundUtil.resetVolume();

        if (mediaPlayer != null) {
            audioStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer is usually already null after onStop; the check keeps audioStop from running
        // on a released player.
        if (mediaPlayer != null) {
            audioStop();
        }
    }
}
