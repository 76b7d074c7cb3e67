/*
 * Shows the stored timers as plain, non-interactive cards, in storage index order, for the sort
 * screen. The constructor copies each timer's name and seconds from AlarmStorage into parallel
 * lists, once. There is no add card, and binding sets no listeners, so this list only displays.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.ut_app.uttimer.alarms.Alarm;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 타이머 리스트를 sort할 때 불러오는 아답터.<br>
 * 수정할 수 없고, 그냥 보여주기만 한다.
 *
 * @see AlarmStorage
 */
public class ItemAdapterSort extends RecyclerView.Adapter<ItemAdapterSort.ViewHolder> {

    private Context mContext;
    private ArrayList<String> nameList;
    private ArrayList<Integer> secondList;
    private int mTimerCount;

    public ItemAdapterSort(Context context) {
        mContext = context;
        nameList = new ArrayList<>();
        secondList = new ArrayList<>();
        AlarmStorage alarmStorage = new AlarmStorage(mContext);

        // The count is fixed here. Later changes to storage appear only in a new adapter.
        mTimerCount = alarmStorage.getTimerCount();

        for (int i = 0; i < mTimerCount; i++) {
            Alarm alarm = alarmStorage.getAlarm(i);
            nameList.add(alarm.getName());
            secondList.add(alarm.getSecond());
        }
    }

    @Override
    public int getItemCount() {
        // Unlike ItemAdapter, no extra item is added, so every position is a timer.
        return mTimerCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Formats seconds as two-digit minutes and seconds. Example: 125 becomes "02:05".
        // Locale.US keeps the digits ASCII whatever the device locale.
        holder.mainText.setText(String.format(Locale.US, "%02d:%02d", secondList.get(position)/60, secondList.get(position)%60));
        holder.subText.setText(nameList.get(position));
    }

    /**
     * 타이머 카드의 홀더.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated item_sort view and reused when the holder is bound again.
         */
        TextView mainText, subText;

        ViewHolder(View view) {
            super(view);
            mainText = view.findViewById(R.id.textView_main);
            subText = view.findViewById(R.id.textView_sub);
        }
    }
}
