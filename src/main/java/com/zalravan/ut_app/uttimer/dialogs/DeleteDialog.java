/*
 * Asks for confirmation and, on OK, removes the timer at the "position" argument through
 * AlarmStorage, then broadcasts that the timer list changed. Cancel does nothing.
 */
package com.zalravan.ut_app.uttimer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalravan.ut_app.uttimer.ColorStyle;
import com.zalravan.ut_app.uttimer.R;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;

/*
破壊的処理のダイアログ。
*/

public class DeleteDialog extends DialogFragment {

    /**
     * Read from the fragment arguments each time the dialog is built, then captured by the OK
     * handler.
     */
    private int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), new ColorStyle(getContext()).returnDialogStyle());

        position = getArguments().getInt("position");

        builder.setTitle(getResources().getString(R.string.txt_delete))
                .setMessage(getResources().getString(R.string.msg_delete))
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTimer(position);
                    }
                });

        return builder.create();
    }

    /**
     * The deletion is requested before the broadcast, so listeners that reload on
     * "QUICK_BUTTON_ITEM_CHANGED" act after the removal has been asked for.
     */
    private void deleteTimer(int position) {
        AlarmStorage storage = new AlarmStorage(requireContext());
        storage.deleteTimer(position); // 対象項目を削除

        requireContext().sendBroadcast(new Intent("QUICK_BUTTON_ITEM_CHANGED"));
    }
}
