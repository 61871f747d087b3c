/*
 * Creates and immediately shows a plain message dialog, and dismisses one the caller kept.
 */
package com.prirevio.ictc.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class ShowTipDialog {

    /**
     * Shows the text in a dialog and returns it.
     */
    public static Dialog CreateDialog(Context context, String text) {
        Dialog dialog = new AlertDialog.Builder(context).setMessage(text).create();
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // dialog must be the non-null one that CreateDialog returned.
        dialog.dismiss();
    }
}
