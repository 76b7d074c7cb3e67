/*
 * Shows the saved timers as cards in a RecyclerView, followed by one trailing card for adding a
 * timer. The constructor copies each timer's name and seconds from AlarmStorage into two parallel
 * lists indexed by position. The count is read once, and nothing in this class refreshes it. The
 * context must be an AppCompatActivity that implements ItemListener. Tapping a timer card passes
 * its seconds to that listener. A long press opens a menu whose items open the edit, sort or
 * delete dialog. The add card opens the add dialog unless 15 timers already exist.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.ut_app.uttimer.alarms.Alarm;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;
import com.zalravan.ut_app.uttimer.dialogs.AddEditDialog;
import com.zalravan.ut_app.uttimer.dialogs.DeleteDialog;
import com.zalravan.ut_app.uttimer.dialogs.SortDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 타이머 카드를 보여주는 recycler view 아답터.<br>
 * 추가 카드(마지막 카드)도 제공하고 있다.
 *
 * @see ItemAdapterSort
 * @see AlarmStorage
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    /**
     * Timer cards use type 0. The single add card at the end uses type 1.
     */
    private static final int NORMAL_VIEW_TYPE = 0, ADD_VIEW_TYPE = 1;
    private Context mContext;
    private ArrayList<String> nameList;
    private ArrayList<Integer> secondList;
    private AlarmStorage alarmStorage;
    /**
     * Number of stored timers, read once at construction. Items 0 to mTimerCount-1 are timers, and
     * the add card comes after them.
     */
    private int mTimerCount;
    private FragmentManager mFragmentManager;
    private ItemListener listener;
    /**
     * The last warning toast is kept so that repeated taps cancel it before showing a new one, and
     * toasts don't queue up.
     */
    private Toast cancelableToast;

    /**
     * 기본 생성자.<br>
     * 인테페이스를 보유한 {@code Activity}와 연결시키기 위해 사용한다.
     *
     * @param context 현재의 {@code context}
     */
    ItemAdapter(Context context) {
        mContext = context;
        nameList = new ArrayList<>();
        secondList = new ArrayList<>();
        alarmStorage = new AlarmStorage(mContext);

        // Alarms are read by index from 0 to count-1, and list index i matches adapter position i.
        mTimerCount = alarmStorage.getTimerCount();

        for (int i = 0; i < mTimerCount; i++) {
            Alarm alarm = alarmStorage.getAlarm(i);
            nameList.add(alarm.getName());
            secondList.add(alarm.getSecond());
        }

        // Both casts throw ClassCastException if the context is not an AppCompatActivity or does
        // not implement ItemListener.
        mFragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
        listener = (ItemListener) context;
    }

    @Override
    public int getItemCount() {
        // Example: with 3 timers this returns 4, so positions 0 to 2 are timers and position 3 is
        // the add card.
        return mTimerCount + 1; //+1: Add Card
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add card, so it always stays at the end, even with no
        // timers (count 1, position 0).
        if (position == getItemCount() - 1)
            return ADD_VIEW_TYPE;

        return NORMAL_VIEW_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ADD_VIEW_TYPE)
            return new AddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add, parent, false));

        return new NormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_normal, parent, false));

        /*
         * onCreateViewHolder
         * 아이템의 레이아웃을 기기의 상황에 맞게 만들어주는 역할. inflate는 화면을 그려준다.
         */
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Timer cards show their seconds as minutes and seconds. Example: 125 becomes "02:05".
        // Minutes are not wrapped into hours, so 6000 shows as "100:00".
        if (getItemViewType(position) == NORMAL_VIEW_TYPE) {
            // for the quick on-off.
            final int seconds = secondList.get(position);
            ((NormalViewHolder) holder).mainText.setText(String.format(Locale.US, "%02d:%02d", secondList.get(position) / 60, secondList.get(position) % 60));
            ((NormalViewHolder) holder).subText.setText(nameList.get(position));
            ((NormalViewHolder) holder).mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the seconds captured when the card was bound, not a fresh read from the
                    // list.
                    listener.quickButtonClicked(seconds);
                }
            });

            ((NormalViewHolder) holder).mCardView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The item ids 0, 1 and 2 given here are the ones the switch below uses to
                    // pick edit, sort or delete.
                    MenuItem edit = menu.add(0, 0, 1, mContext.getResources().getString(R.string.txt_edit));
                    MenuItem sort = menu.add(0, 1, 1, mContext.getResources().getString(R.string.txt_sort));
                    MenuItem delete = menu.add(0, 2, 1, mContext.getResources().getString(R.string.txt_delete));
                    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {

                                // edit
                                case 0:
                                    AddEditDialog dialog = new AddEditDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isEdit", true);
                                    // The position captured when the card was bound tells the edit
                                    // dialog which timer to replace. The current name and seconds
                                    // are passed along to fill in the dialog.
                                    bundle.putInt("position", position);
                                    bundle.putString("timerName", nameList.get(position));
                                    bundle.putInt("timerSecond", secondList.get(position));
                                    dialog.setArguments(bundle);
                                    dialog.show(mFragmentManager, "AddDialog");
                                    return true;

                                // sort
                                case 1:
                                    // AlarmStorage.createSortDB runs before SortDialog is shown.
                                    alarmStorage.createSortDB();
                                    SortDialog sortDialog = new SortDialog();
                                    sortDialog.show(mFragmentManager, "SortDialog");
                                    return true;

                                // delete
                                case 2:
                                    DeleteDialog deleteDialog = new DeleteDialog();
                                    Bundle bundleDelete = new Bundle();
                                    // Only the position is passed, so the delete dialog identifies
                                    // the timer by its index.
                                    bundleDelete.putInt("position", position);
                                    deleteDialog.setArguments(bundleDelete);
                                    deleteDialog.show(mFragmentManager, "DeleteDialog");
                                    return true;
                            }
                            // Any other item id is reported as not handled.
                            return false;
                        }
                    };

                    edit.setOnMenuItemClickListener(listener);
                    sort.setOnMenuItemClickListener(listener);
                    delete.setOnMenuItemClickListener(listener);

                    /*
                     * Context Menu (꾹 누르면 메뉴 만들기)
                     */
                }
            });

        } else ((AddViewHolder) holder).mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exact check works because the count is fixed per adapter. At 15 timers no
                // dialog opens, and a warning toast replaces any earlier one.
                if (mTimerCount == 15) { // Max 15.
                    if (cancelableToast != null)
                        cancelableToast.cancel();

                    cancelableToast = Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_warning_max_15), Toast.LENGTH_LONG);
                    cancelableToast.show();

                    return;
                }

                AddEditDialog dialog = new AddEditDialog();
                Bundle bundle = new Bundle();
                // Add mode sets isEdit to false and passes no position, name or seconds.
                bundle.putBoolean("isEdit", false);
                dialog.setArguments(bundle);
                dialog.show(mFragmentManager, "AddDialog");
            }
        });
    }

    /**
     * 추가 카드를 구성하는 홀더.<br>
     * 별다르게 달라진 점은 없다.
     */
    class AddViewHolder extends ViewHolder {

        CardView mCardView;

        AddViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * 일반 카드를 구성하는 홀더.<br>
     * 별다르게 달라진 점은 없다.
     */
    class NormalViewHolder extends ViewHolder {

        TextView mainText, subText;
        CardView mCardView;

        NormalViewHolder(View itemView) {
            super(itemView);
            mainText = itemView.findViewById(R.id.textView_main);
            subText = itemView.findViewById(R.id.textView_sub);
            mCardView = itemView.findViewById(R.id.cardView);
        }

    }


    /**
     * 그냥 홀더.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared base holder, so the adapter can be declared with one holder type for both card
         * layouts. The subclasses hold the views.
         */
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 평범한 카드를 클릭할 때 쓰이는 인터페이스
     */
    public interface ItemListener {
        /**
         * Gets the tapped card's timer length in seconds.
         */
        void quickButtonClicked(int second);
    }

}
