/*
 * Shows a French yes/no prompt before quitting: yes finishes the given activity, and no cancels
 * the dialog so the activity keeps running.
 */
package com.ralmerel.chkobba125.tool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

public class CloseAppAlert {

    public static void askUser(final AppCompatActivity activity) {
        // The dialog is built on the activity so it belongs to that screen; askUser returns as
        // soon as it is shown, before the user answers.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Quitter");
        dialog.setMessage("Voulez-vous vraiment quitter le jeu ?");
        dialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        dialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
