/*
 * Counts launches in the "vote" preferences and shows a three-button rating dialog on each
 * multiple of LAUNCHES. Rate and No thanks both save done, which stops all later prompts. Later
 * saves nothing, so the dialog returns five launches later.
 */
package com.talvibex.appstorevn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talvibex.appstorevn.R;

/**
 * Asks for a rating on every fifth launch until the user rates or declines.
 */
public final class Vote {

    private static final int LAUNCHES = 5;

    private Vote() {
    }

    public static void rate(final Activity activity) {
        final SharedPreferences share = activity.getSharedPreferences("vote", 0);
        // The count is raised and saved before the checks, so it keeps growing even after done is
        // set. Launches 5, 10, 15 and so on reach the dialog; the others return early.
        int launches = share.getInt("launches", 0) + 1;
        // commit writes synchronously, so the new count is stored before the method continues.
        share.edit().putInt("launches", launches).commit();
        if (share.getBoolean("done", false) || launches % LAUNCHES != 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // done is saved before the store page is opened, so the prompt does not
                        // come back even if the user never rates.
                        share.edit().putBoolean("done", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.later, null)
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining saves the same done flag as rating, which ends the prompts for
                        // good.
                        share.edit().putBoolean("done", true).commit();
                    }
                })
                .show();
    }
}
