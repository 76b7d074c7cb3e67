/*
 * Asks the user to rate the app and records the answer in preferences through PrefUtil. "No
 * thanks" and "rate now" both clear the remind-later flag, while "remind me later" sets it. "Rate
 * now" also records that the user tapped it and opens the app's store page with a VIEW intent.
 */
package com.zalravan.ut_app.uttimer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalravan.ut_app.uttimer.ColorStyle;
import com.zalravan.ut_app.uttimer.PrefUtil;
import com.zalravan.ut_app.uttimer.R;

public class RateAppDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), new ColorStyle(getContext()).returnDialogStyle());
        // Declared final so the three anonymous button listeners can capture it.
        final PrefUtil prefUtil = new PrefUtil(getContext());

        builder.setTitle(getString(R.string.txt_rate_app))
                .setMessage(getString(R.string.msg_rate_app))
                .setNegativeButton(getString(R.string.txt_no_thanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefUtil.saveRemindMeLater(false); // やっぱりダイアログを呼ばないようにする
                    }
                })
                .setNeutralButton(getString(R.string.txt_remind_me_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefUtil.saveRemindMeLater(true); // 後でまたダイアログを呼ぶようにする
                    }
                })
                .setPositiveButton(getString(R.string.txt_rate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both flags are saved before the store page is launched, so they are
                        // recorded even though the user then leaves this screen.
                        prefUtil.saveAlreadyTapRateNow(true);

                        prefUtil.saveRemindMeLater(false); // やっぱりダイアログを呼ばないようにする

                        // URLをもとに、レビューへと飛ぶ
                        Intent viewIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id=com.zalravan.ut_app.uttimer"));
                        // NO_HISTORY keeps the store activity out of the back stack once the user
                        // leaves it. NEW_DOCUMENT together with MULTIPLE_TASK opens it in a task
                        // of its own, apart from this app's task.
                        viewIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(viewIntent);
                    }
                });
        return builder.create();
    }
}
