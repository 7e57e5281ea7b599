/*
 * Shows a dialog with a plain title, a message, an optional view and caller-chosen button labels,
 * forwarding each button press to the listener given at construction. It works like
 * AlertDialogUtil except that the title is unstyled and the button text resources are passed in as
 * posId and negId.
 */
package com.pelvera.convergedpay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogViewUtil {

    private Context context;
    private onAlertDialogEditListener listener;

    public AlertDialogViewUtil(Context context, onAlertDialogEditListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * title, msg, posId and negId are all string resource ids; id is handed back to the listener
     * unchanged so it can tell which dialog was answered.
     */
    public void showAlertDialog(View view, final int id, int msg, int title, int posId, int negId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (view != null) {
            builder.setView(view);
        }

        builder.setMessage(msg);
        builder.setPositiveButton(posId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositiveButtonClieked(id, dialog);
            }
        });

        builder.setNegativeButton(negId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegativeButtonClieked(id, dialog);
            }
        });

        builder.show();
    }

    public interface onAlertDialogEditListener {

        void onPositiveButtonClieked(int id, DialogInterface dialog);

        void onNegativeButtonClieked(int id, DialogInterface dialog);
    }

}
