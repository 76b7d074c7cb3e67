/*
 * Shows one form for both adding and editing a timer, chosen by the "isEdit" argument, and turns a
 * minutes-and-seconds entry into a whole number of seconds. onCreateDialog reads the arguments,
 * builds the dialog, binds the three fields and, when editing, fills them in. The OK handler later
 * reads those same fields through the shared members. A valid duration goes to addEditTimer, which
 * writes the Alarm through AlarmStorage and then broadcasts that the timer list changed.
 */
package com.zalravan.ut_app.uttimer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalravan.ut_app.uttimer.ColorStyle;
import com.zalravan.ut_app.uttimer.R;
import com.zalravan.ut_app.uttimer.alarms.Alarm;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;

import java.util.Locale;

/*
このダイアログは編集と追加を担当する。
 */

public class AddEditDialog extends DialogFragment {

    /**
     * Bound in onCreateDialog after the builder is set up and read only when OK is pressed, by
     * which time they are bound.
     */
    private EditText ed_inputName, ed_inputMinute, ed_inputSecond;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), new ColorStyle(getContext()).returnDialogStyle());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_edit, null);

        boolean isEdit = getArguments().getBoolean("isEdit", false);
        // Ignored in add mode, where the new alarm takes its position from the storage count
        // instead.
        int position = getArguments().getInt("position", 0); // 値渡しのみ。変更しない

        String timerName = getArguments().getString("timerName", null);
        int timerSecond = getArguments().getInt("timerSecond", 0);

        builder.setView(view)
                .setTitle(isEdit ? getResources().getString(R.string.txt_edit) : getResources().getString(R.string.txt_add))
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If both time fields are empty, nothing is saved and the dialog just
                        // closes. One filled field is enough, and the other counts as 0.
                        if (ed_inputMinute.getText().toString().length() != 0 || ed_inputSecond.getText().toString().length() != 0) {
                            String name = ed_inputName.getText().toString() ; // アラーム名を格納

                            int tempMinute = ed_inputMinute.getText().length() == 0 ? 0 : Integer.parseInt(ed_inputMinute.getText().toString());
                            int tempSecond = ed_inputSecond.getText().length() == 0 ? 0 : Integer.parseInt(ed_inputSecond.getText().toString());
                            // Example: 2 minutes and 5 seconds gives 60*2+5 = 125. An entry of 700
                            // minutes gives 42000, which the branch below clamps to 36000.
                            int second = 60 * tempMinute + tempSecond; // 合計秒数を格納

                            // Covers input such as "0" or "00", which passes the emptiness check
                            // but totals zero. A toast warns instead of saving.
                            if (second == 0) {
                                Toast.makeText(getContext(), getResources().getString(R.string.toast_warning_zero), Toast.LENGTH_SHORT).show();
                            } else {
                                // タイマーは最大36000秒(600分)まで
                                if (second > 36000) addEditTimer(name, 36000, position, isEdit);
                                else addEditTimer(name, second, position, isEdit);
                            }
                        }
                    }
                });

        ed_inputName = view.findViewById(R.id.inputName);
        ed_inputMinute = view.findViewById(R.id.inputMinute);
        ed_inputSecond = view.findViewById(R.id.inputSecond);

        if (isEdit) {
            ed_inputName.setText(timerName, TextView.BufferType.NORMAL);
            // Splits the stored total back into two-digit fields, so 125 seconds shows as "02" and
            // "05".
            ed_inputMinute.setText(String.format(Locale.US,"%02d", timerSecond/60), TextView.BufferType.NORMAL);
            ed_inputSecond.setText(String.format(Locale.US,"%02d", timerSecond%60), TextView.BufferType.NORMAL);
        }

        // Set before the requestFocus call below so the focus change reaches this listener.
        // Posting defers the keyboard request to the view's message queue instead of running it
        // inside the focus callback.
        ed_inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ed_inputName.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(ed_inputName, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        ed_inputName.requestFocus();
        return builder.create();
    }

    /**
     * Edit mode rebuilds the alarm at its existing position. Add mode uses the current timer
     * count, so with three timers the new one gets position 3. The storage write comes before the
     * broadcast so that listeners reloading the list find the change.
     */
    private void addEditTimer(final String name, int sec, int position, boolean isEdit) {
        AlarmStorage storage = new AlarmStorage(requireContext());

        Alarm alarm = isEdit ? new Alarm(name, sec, position) :
                new Alarm(name, sec, storage.getTimerCount());

        storage.addEditTimer(alarm, isEdit);
        requireContext().sendBroadcast(new Intent("QUICK_BUTTON_ITEM_CHANGED"));
    }
}
