/*
 * Lets the user reorder timers by dragging rows of a list, recording each move in a SQLite table
 * and handing the result to AlarmStorage on OK. onCreateDialog builds the list with
 * ItemAdapterSort, opens the writable database and attaches an ItemTouchHelper. Its onMove swaps
 * positions in the table through sortDB and moves the row on screen. OK calls
 * AlarmStorage.sortTimer and broadcasts that the timer list changed. The database stays open for
 * the fragment's lifetime and is closed in onDestroy.
 */
package com.zalravan.ut_app.uttimer.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalravan.ut_app.uttimer.ColorStyle;
import com.zalravan.ut_app.uttimer.DatabaseHelperSort;
import com.zalravan.ut_app.uttimer.ItemAdapterSort;
import com.zalravan.ut_app.uttimer.R;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;

/*
ソートを行うダイアログ。
動き回る部分の実装を容易にするためにデータベースを用意する。
*/

public class SortDialog extends DialogFragment {

    /**
     * Kept as a field so the drag callback can tell the adapter about each move.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Opened in onCreateDialog, used by every drag step and closed in onDestroy. It must be open
     * before any onMove runs.
     */
    private SQLiteDatabase sortdb;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), new ColorStyle(getContext()).returnDialogStyle());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort, null);

        builder.setView(view)
                .setTitle(getResources().getString(R.string.txt_sort))
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortTimer();
                    }
                });

        // ドラッグ&ドロップしてアイテムの並び替えをする

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mAdapter = new ItemAdapterSort(getContext());
        recyclerView.setAdapter(mAdapter);

        // データベースの初期化

        DatabaseHelperSort helper = new DatabaseHelperSort(getContext());
        sortdb = helper.getWritableDatabase();

        // テーマカラーに基づく背景色の取得

        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, resourceId names the color resource behind colorPrimary,
        // which is used below to highlight a lifted row.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        // ドラック&ドロップの設定
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP |
                ItemTouchHelper.DOWN, 0) {
            // Called as the dragged row passes another. The table is updated first, then the
            // adapter moves the row, and returning true accepts the move.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // 移動として扱う

                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();

                sortDB(fromPos, toPos);
                mAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            // The swipe direction flags passed to SimpleCallback are 0, so swiping is disabled.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 何もしない
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any non-idle state, such as a drag, highlights the row. clearView sets it back
                // to transparent when the interaction ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) { // ドラッグ&ドロップで持ち上げたアイテムは背景色を変化させる
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(typedValue.resourceId));
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT); // 最後に背景色を透過色に戻す
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemTouchHelper);

        return builder.create();
    }

    // データベース側での値の変更

    private void sortDB(int fromPos, int toPos) {
        // Swaps the rows at two positions, using -1 as a free slot. Updating one row straight to
        // the other's position would leave two rows with the same value, and the next update would
        // then move both. Example from 2 to 1: the row at 1 becomes -1, the row at 2 becomes 1,
        // then the row at -1 becomes 2. This requires that no row already holds -1.
        final String TABLE = "kitchenTimerSort";
        final String COLUMN = "position";
        final String CONDITION = COLUMN + " = ?";

        ContentValues cv = new ContentValues();

        // toの位置の行を一時的に-1へ退避する
        cv.put(COLUMN, -1);
        sortdb.update(TABLE, cv, CONDITION, new String[]{String.valueOf(toPos)});

        // fromの位置の行をtoの位置へ移動
        cv.put(COLUMN, toPos);
        sortdb.update(TABLE, cv, CONDITION, new String[]{String.valueOf(fromPos)});

        // 退避した行をfromの位置へ移動
        cv.put(COLUMN, fromPos);
        sortdb.update(TABLE, cv, CONDITION, new String[]{String.valueOf(-1)});
    }

    // 並び替えの結果をタイマー項目に反映

    private void sortTimer() {
        AlarmStorage storage = new AlarmStorage(requireContext());
        storage.sortTimer();
        // Sent after storage.sortTimer so that listeners reloading the list act after the new
        // order has been applied.
        requireContext().sendBroadcast(new Intent("QUICK_BUTTON_ITEM_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed here rather than when a button is pressed, so it stays usable for every drag
        // while the fragment exists.
        sortdb.close(); // データベースを閉じる
    }
}
