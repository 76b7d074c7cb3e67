package com.zalravan.ut_app.uttimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalravan.ut_app.uttimer.alarms.AlarmUtil;

/**
 * 해당 {@code receiver}는 알람으로 지정한 시간이 되면 호출을 받는다.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 요청 코드
        int requestCode = intent.getIntExtra("requestCode", AlarmUtil.REQUEST_CODE_TIMER);

        // 사전 알람 설정을 얻는다.
        PrefUtil prefUtil = new PrefUtil(context);

        // A missing requestCode extra defaults to the timer's code, so an intent without it rings
        // the main alarm. Other codes do nothing.
        switch (requestCode) {
            case AlarmUtil.REQUEST_CODE_TIMER:
                // 알람 실행
                startService(context, new Intent(context, RingService.class));
                break;
            // Both pre-alarm codes start PreAlarmService, but only when the pre-alarm setting is
            // on. The code is forwarded so the service can tell the two apart.
            case AlarmUtil.REQUEST_CODE_PRE_ALARM_TEN:
                // 사전 알람 설정이 되어있지 않으면 호출 취소
                if (!prefUtil.isRingPreAlarm()) {
                    return;
                }
                Intent serviceIntent = new Intent(context, PreAlarmService.class);
                serviceIntent.putExtra("requestCode", requestCode);

                startService(context, serviceIntent);
                break;
            case AlarmUtil.REQUEST_CODE_PRE_ALARM_FIVE:
                if (!prefUtil.isRingPreAlarm()) {
                    return;
                }
                Intent serviceIntent2 = new Intent(context, PreAlarmService.class);
                serviceIntent2.putExtra("requestCode", requestCode);

                startService(context, serviceIntent2);
                break;
        }
    }

    /**
     * 서비스로 인텐트를 보낸다.
     * 8.0 이상일 때는 startForegroundService로 o 이하일 때는 그냥 startService로 보낸다.
     *
     * @param context 상황 context
     * @param intent  서비스로 보낼 intent
     */
    private void startService(Context context, Intent intent) {

        // From API 26 a service started in the background must use startForegroundService, and
        // that service must call startForeground soon afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);

    }
}
