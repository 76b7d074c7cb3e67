/*
 * Runs a countdown timer screen. The eight set buttons change the set time only while the timer is
 * stopped or paused. A quick-button list replaces the set time and starts the countdown. A single
 * start/pause button acts according to the state code in a TimerState shared through
 * MyApplication. While running, a CountDownTimer redraws the text every 100 ms, and AlarmUtil
 * holds an alarm for the remaining time. Times are read back from PrefUtil in onStart and written
 * in onPause. Broadcasts received from onCreate to onDestroy refresh the display or the
 * quick-button list, or stop the timer.
 */
package com.zalravan.ut_app.uttimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalravan.ut_app.uttimer.alarms.AlarmUtil;
import com.zalravan.ut_app.uttimer.dialogs.RateAppDialog;

import java.util.Locale;

/**
 * Implements ItemAdapter.ItemListener so the quick-button adapter created with this activity can
 * call quickButtonClicked.
 */
public class MainActivity extends AppCompatActivity implements ItemAdapter.ItemListener {
    //TimerStateのコード
    private static final int TIMER_INITIAL = 0;
    /**
     * Codes compared with mTimerState.getCode(). INITIAL is entered when a countdown finishes, and
     * the start/pause button then stops the ringing. STOPPED lets the set time be edited with
     * nothing counting. PAUSED keeps the remaining time. RUNNING is counting down.
     */
    private static final int TIMER_STOPPED = 1;
    private static final int TIMER_PAUSED = 2;
    private static final int TIMER_RUNNING = 3;

    private MyApplication app;
    private PrefUtil prefUtil;
    private TimerUtil timerUtil;
    private AlarmUtil alarmUtil;
    private SoundUtil soundUtil;

    private CountDownTimer countDownTimer;
    /**
     * Views are held in arrays; btSet indices 0 to 3 are the plus buttons and 4 to 7 the minus
     * buttons, and the same index selects the label and millisecond step from timerUtil.
     */
    private final TextView[] tvCountDown = new TextView[1];
    private final Button[] btStartPause = new Button[1];
    private final Button[] btReset = new Button[1];
    private final Button[] btSet = new Button[8];


    /**
     * Counts failed ad loads since the last successful one, which limits retries to one per run of
     * failures.
     */
    private int adLoadFailedCount;
    private AdView adView;

    private BroadcastReceiver intentReceiver;


    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * カウントダウンタイマー関連
     */
    private long mStartTimeInMillis;
    /**
     * mStartTimeInMillis is the set duration that a reset returns to, mTimeLeftInMillis is what
     * remains, and mEndTime is the wall-clock finish used in onStart to work out how much time
     * passed while the screen was away.
     */
    private long mTimeLeftInMillis;
    private long mEndTime;
    /**
     * The same TimerState object comes from the application each time, so every recreation of this
     * activity sees and changes one shared state.
     */
    private TimerState mTimerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers are built before the theme and layout because both are chosen from PrefUtil
        // values, and the theme must be set before setContentView to take effect.
        prefUtil = new PrefUtil(this);
        timerUtil = new TimerUtil(this);
        alarmUtil = new AlarmUtil(this);
        //タップ・バイブサウンド
        soundUtil = new SoundUtil(this);
        soundUtil.initSoundPool(); //useMusicVolume  pref設定による

        //Themeのセット
        setTheme(new ColorStyle(this).returnStyle());

        //ピクセル密度に基づいてcontentViewを選択
        setContentView(prefUtil.getInitContentView());

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //テキストビューの初期化
        tvCountDown[0] = findViewById(R.id.txt_countdown);

        //グローバルパラメータ取得
        app = ((MyApplication) this.getApplication());
        // The code held here is replaced in onStart from the saved preference, so it is only final
        // once onStart has run.
        mTimerState = app.getTimerState();

        //ボタンの初期化
        btStartPause[0] = findViewById(R.id.btn_start_pause);
        btReset[0] = findViewById(R.id.btn_reset);
        btSet[0] = findViewById(R.id.btn_plus0);
        btSet[1] = findViewById(R.id.btn_plus1);
        btSet[2] = findViewById(R.id.btn_plus2);
        btSet[3] = findViewById(R.id.btn_plus3);
        btSet[4] = findViewById(R.id.btn_minus0);
        btSet[5] = findViewById(R.id.btn_minus1);
        btSet[6] = findViewById(R.id.btn_minus2);
        btSet[7] = findViewById(R.id.btn_minus3);

        //recyclerViewの初期化
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        if(prefUtil.isKeepScreenOn()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Each listener captures its own final index, so button i always adds
        // timerUtil.getButtonMillis(i), which is negative for the minus buttons, through setTime.
        for(int i=0; i<=7; i++) {
            final int index = i;
            btSet[i].setText(timerUtil.getButtonText(i));
            btSet[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //音
                    soundUtil.touchSound();
                    setTime(timerUtil.getButtonMillis(index));
                }
            });
        }
        btStartPause[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //音
                soundUtil.touchSound();
                // In INITIAL the alarm is ringing or has finished, so the ring service is stopped
                // and stopTimer returns to STOPPED with the last set time shown again. From
                // STOPPED or PAUSED a start is ignored when the set time is zero, and RUNNING
                // pauses.
                switch (mTimerState.getCode()){
                    case TIMER_INITIAL:
                        stopService(new Intent(MainActivity.this, RingService.class));
                        stopTimer(true);
                        break;
                    case TIMER_STOPPED:
                    case TIMER_PAUSED:
                        if(mStartTimeInMillis != 0) startTimer();
                        break;
                    case TIMER_RUNNING:
                        pauseTimer();
                        break;
                }
            }
        });
        btReset[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtil.touchSound();
                resetTimer();
            }
        });

        loadAd();

        // The receiver redraws the buttons on a state change and rebuilds the quick-button list
        // when its items change. When the ring service ends by itself, it clears the auto-cancel
        // flag so onStart does not stop the timer a second time, and it stops without the rating
        // dialog.
        intentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("TIMER_STATE_CHANGED")){
                    updateWatchInterface();
                } else if (intent.getAction().equals("QUICK_BUTTON_ITEM_CHANGED")){
                    updateCardViewInterface();
                } else if (intent.getAction().equals("SERVICE_AUTO_CANCELED")) {
                    prefUtil.saveAutoCanceled(false);
                    stopTimer(false);
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so broadcasts still arrive while
        // the activity is stopped but not yet destroyed.
        registerReceiver(intentReceiver, new IntentFilter("TIMER_STATE_CHANGED"));
        registerReceiver(intentReceiver, new IntentFilter("QUICK_BUTTON_ITEM_CHANGED"));
        registerReceiver(intentReceiver, new IntentFilter("SERVICE_AUTO_CANCELED"));
    }


    //    ボタン数字設定
    private void setTime(long millisInput){
        // When STOPPED, the step changes the set time. When PAUSED, it changes the remaining time
        // and copies it into the set time, so a later reset returns to the edited value. Either
        // value is clamped to 0 through 36,000,000 ms (10 hours). For example, 9 h 58 min plus a 5
        // min step becomes 10 h and shows the warning toast. In other states nothing changes and
        // the set time is only redrawn.
        switch (mTimerState.getCode()) {
            case TIMER_STOPPED:
                mStartTimeInMillis = mStartTimeInMillis + millisInput;
                if (mStartTimeInMillis < 0) {
                    mStartTimeInMillis = 0;
                } else if (mStartTimeInMillis > 60 * 60 * 1000 * 10){
                    mStartTimeInMillis = 60 * 60 * 1000 * 10;
                    app.showCancelableToast(getResources().getString(R.string.toast_warning_max),
                            Toast.LENGTH_SHORT);
                }
                break;
            case TIMER_PAUSED:
                mTimeLeftInMillis = mTimeLeftInMillis + millisInput;
                if (mTimeLeftInMillis < 0) {
                    mTimeLeftInMillis = 0;
                } else if (mTimeLeftInMillis > 60 * 60 * 1000 * 10){
                    mTimeLeftInMillis = 60 * 60 * 1000 * 10;
                    app.showCancelableToast(getResources().getString(R.string.toast_warning_max),
                            Toast.LENGTH_SHORT);
                }
                mStartTimeInMillis = mTimeLeftInMillis;
                break;
        }
        updateCountDownText(mStartTimeInMillis);
    }


    //    クイックボタンタップ
    @Override
    public void quickButtonClicked(int clickedValue) {
        // Zeroing the set time first makes the quick value replace it rather than add to it when
        // stopped; for example, a value of 90 gives 90,000 ms, and startTimer then copies that
        // into the remaining time.
        soundUtil.touchSound();
        mStartTimeInMillis = 0;
        setTime(clickedValue * 1000L);
        startTimer();
    }


//  CountDownTimer
    private void startTimer(){
        // Only a start from STOPPED reloads the remaining time from the set time; from PAUSED the
        // countdown resumes with what was left, and from onStart's RUNNING case it uses the time
        // recomputed from mEndTime.
        if(mTimerState.codeEquals(TIMER_STOPPED)) mTimeLeftInMillis = mStartTimeInMillis;
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText(mTimeLeftInMillis);
            }

            @Override
            public void onFinish() {
                mTimeLeftInMillis = 0;
                updateCountDownText(mTimeLeftInMillis);
                // The countdown only updates the display and state; the ringing itself is left to
                // the alarm scheduled below.
                if(!mTimerState.codeEquals(TIMER_INITIAL)) mTimerState.setCode(TIMER_INITIAL);
            }
        }.start();
        // The alarm is scheduled and the state set only when not already RUNNING. A restart from
        // onStart therefore keeps the alarm scheduled earlier instead of adding a second one.
        if(!mTimerState.codeEquals(TIMER_RUNNING)) {
            alarmUtil.scheduleAlarm(mTimeLeftInMillis);
            mTimerState.setCode(TIMER_RUNNING);
        }
    }

    /**
     * From INITIAL, resetTimer moves to STOPPED with the remaining time set back to the set time.
     * The lock-screen window flags are then cleared, the volume is reset, and the rating dialog
     * may be shown.
     */
    private void stopTimer(boolean doShowRateAppDialog){
        resetTimer();
        clearFlags();

        //音量をresetする
        soundUtil.setVolume(true);

        if(doShowRateAppDialog) checkAndShowRateAppDialog();
    }

    private void pauseTimer(){
        // Both the on-screen countdown and the system alarm are cancelled, so nothing rings while
        // paused.
        countDownTimer.cancel();
        alarmUtil.cancelAlarm();
        mTimerState.setCode(TIMER_PAUSED);
    }

    private void resetTimer(){
        // INITIAL and PAUSED return to STOPPED showing the set time again. A reset while already
        // STOPPED clears the set time to zero. RUNNING has no case, so the state is kept and only
        // the remaining time is redrawn.
        switch (mTimerState.getCode()) {
            case TIMER_INITIAL:
                mTimeLeftInMillis = mStartTimeInMillis;
                mTimerState.setCode(TIMER_STOPPED);
                break;
            case TIMER_STOPPED:
                mStartTimeInMillis = 0;
                mTimeLeftInMillis = 0;
                break;
            case TIMER_PAUSED:
                mTimeLeftInMillis = mStartTimeInMillis;
                mTimerState.setCode(TIMER_STOPPED);
                break;
        }
        updateCountDownText(mTimeLeftInMillis);
    }


//   更新
    private void updateCountDownText(long timeLeftMillis) {
        // Rounds up to whole seconds, so 1,001 ms shows as 00:02 and only 0 shows 00:00. Minutes
        // are not wrapped at 60, so the 10-hour maximum displays as 600:00.
        int minutes = (int) ((timeLeftMillis + 999) / 1000) / 60;
        int seconds = (int) ((timeLeftMillis + 999) / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        tvCountDown[0].setText(timeLeftFormatted);
    }

    private void updateWatchInterface () {
        // Each state sets every control's visibility. The ad shows only while running, the set
        // buttons and reset only when stopped or paused, the quick list only when stopped, and the
        // countdown text blinks only while paused.
        switch (mTimerState.getCode()){
            case TIMER_INITIAL:
                btStartPause[0].setText("停止");
                btReset[0].setVisibility(View.INVISIBLE);
                setButtonsGone();
                recyclerView.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.GONE);
                tvCountDown[0].clearAnimation();
                break;
            case TIMER_STOPPED:
                btStartPause[0].setText("开始");
                btReset[0].setVisibility(View.VISIBLE);
                setButtonsVisible();
                recyclerView.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                tvCountDown[0].clearAnimation();
                break;
            case TIMER_RUNNING:
                btStartPause[0].setText("暂停");
                btReset[0].setVisibility(View.INVISIBLE);
                setButtonsGone();
                recyclerView.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.VISIBLE);
                tvCountDown[0].clearAnimation();
                break;
            case TIMER_PAUSED:
                btStartPause[0].setText("开始");
                btReset[0].setVisibility(View.VISIBLE);
                setButtonsVisible();
                recyclerView.setVisibility(View.INVISIBLE);
                adView.setVisibility(View.GONE);
                tvCountDown[0].startAnimation(timerUtil.getAnimation());
                break;
        }
    }

    private void updateCardViewInterface () {
        // A new adapter is built each time, which reloads the quick-button items.
        adapter = new ItemAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void setButtonsGone() {
        for(int i=0; i<=7; i++){
            btSet[i].setVisibility(View.GONE);
        }
    }

    private void setButtonsVisible() {
        for(int i=0; i<=7; i++){
            btSet[i].setVisibility(View.VISIBLE);
        }
    }

    //AdMob
    private void loadAd() {
        // The initialization listener does nothing; the banner request below is made without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {        }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener(){
            //読み込み
            @Override
            public void onAdLoaded() {
                adLoadFailedCount = 0;
            }

            // A success resets the count, so each run of failures gets one retry. For example, the
            // first failure makes the count 1 and reloads, and a second failure makes it 2 and
            // stops retrying.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                //再読み込み(一度まで)
                adLoadFailedCount++;
                if(adLoadFailedCount<=1) {
                    AdRequest adRequest2 = new AdRequest.Builder().build();
                    adView.loadAd(adRequest2);
                }
            }
        });

    }


    /**
     * The count is read before addUsageCountAfter106 is called, and the dialog appears only when
     * that read value is a multiple of 10 other than 10 (20, 30 and so on). It also requires that
     * rating was not already tapped and that remind-me-later is set. Because the dialog is not
     * cancelable, back or an outside touch cannot dismiss it.
     */
    private void checkAndShowRateAppDialog(){
        int usageCountAfter106 = prefUtil.getUsageCountAfter106();
        prefUtil.addUsageCountAfter106(usageCountAfter106);

        if(!prefUtil.isAlreadyTapRateNow()
                && prefUtil.isRemindMeLater()
                && usageCountAfter106 % 10 == 0
                && usageCountAfter106 != 10) {
            DialogFragment dialogFragment = new RateAppDialog();
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "rateAppDialog");
        }
    }


// buildFlags
private void wakeFromSleep () {
        // From API 27 setShowWhenLocked is used, and older versions use the window flags. Turning
        // the screen on is always done through the window flag, so the ringing alarm can show over
        // the lock screen.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
}
    /**
     * Undoes each step of wakeFromSleep for the same API ranges, so the two must be changed
     * together.
     */
    private void clearFlags () {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(false);
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }


    /**
     * The metrics have scaledDensity forced equal to density by using a font scale of 1, so the
     * layout measurement does not depend on the user's font size setting.
     */
    private DisplayMetrics getDisplayMetrics() {
        final Configuration initialConfiguration = new Configuration(getResources()
                .getConfiguration());
        initialConfiguration.fontScale = 1;
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics.scaledDensity =
                initialConfiguration.fontScale * displayMetrics.density;
        return displayMetrics;
    }



    //設定メニュー
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Opening settings lets onResume later detect changed preferences and re-init sound or
     * recreate the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

//    ライフサイクルメソッド
    @Override
    protected void onStart() {
        super.onStart();
        //mStartTimeInMillis, mTimeLeftInMillis, mEndTimeをセットする
        //prefUtilから値を受け取り、タイマーに適用するのはこのメソッド。
        mStartTimeInMillis = prefUtil.getStartTimeInMillis();
        mTimeLeftInMillis = prefUtil.getTimeLeftInMillis();
        mEndTime = prefUtil.getEndTime();

        // The shared state is set back from the saved code before the interface is drawn, because
        // both redraw calls below read it.
        mTimerState.setInitialCode(prefUtil.getTimerStateCode());

        updateCardViewInterface();
        updateWatchInterface();


        switch (mTimerState.getCode()){
            case TIMER_INITIAL:
                // The ring service may have ended while no receiver was registered; the saved flag
                // then stands in for the missed broadcast.
                if(prefUtil.isAutoCanceled()) {
                    //リングが切れたタイミングでサービスからのBroadcastを受け取らず、
                    //自動的にタイマーのコードが初期値に戻った場合
                    prefUtil.saveAutoCanceled(false);
                    stopTimer(true);
                } else {
                    mTimeLeftInMillis = 0;
                    updateCountDownText(mTimeLeftInMillis);
                }
                break;
            case TIMER_STOPPED:
                updateCountDownText(mStartTimeInMillis);
                break;
            case TIMER_RUNNING:
                // Remaining time is the saved end minus now. For example, an end 20,000 ms ahead
                // gives 20,000 ms and restarts the countdown, while a past end goes straight to
                // INITIAL with 00:00 shown.
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                if (mTimeLeftInMillis > 0) {
                    //カウントダウン
                    updateCountDownText(mTimeLeftInMillis);
                    startTimer();
                } else {
                    mTimeLeftInMillis = 0;
                    updateCountDownText(mTimeLeftInMillis);
                    mTimerState.setCode(TIMER_INITIAL);
                }
                break;
            case TIMER_PAUSED:
                updateCountDownText(mTimeLeftInMillis);
                break;
        }

        // The volume is left alone while the ring service is working.
        if(!alarmUtil.isRingServiceWorking()) soundUtil.setVolume(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
//        ColorStyleかSoundPool設定の更新も確認する
        if(prefUtil.isChangeUseMusicVolumePref()){
            //SoundPool設定の初期化
            soundUtil.initSoundPool();
        } else if (prefUtil.isChangeCurrentThemePref() || prefUtil.isChangeKeepScreenOnPref() || prefUtil.isChangeButtonRolePref()) {
            recreate();
        }
        // The window is shown over the lock screen only while the ring service is working, and the
        // flags are cleared otherwise.
        if(alarmUtil.isRingServiceWorking()) {
            wakeFromSleep();
        } else {
            clearFlags();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //最初の起動の場合
        if (prefUtil.getContentView() == -1) {
            ConstraintLayout constraintLayout = findViewById(R.id.constraint_layout);
            timerUtil.saveProperContentView(constraintLayout, getDisplayMetrics());
            //再び最初から作り直す
            recreate();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        //mStartTimeInMillis, mTimeLeftInMillis, mEndTimeをセットする
        //prefUtilに保存するのはこのメソッド。
        prefUtil.saveTime(mStartTimeInMillis, mTimeLeftInMillis, mEndTime);
    }
    @Override
    protected void onStop() {
        super.onStop();
        //バックキーでMainActivityの画面が破棄された場合＋タイマー設定中の場合
        //countDownTimer自体は破棄されていないので、明示的数に解除する
        if(countDownTimer!=null) countDownTimer.cancel();

        if(!alarmUtil.isRingServiceWorking()) {
            soundUtil.resetVolume();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(intentReceiver);
    }
}
