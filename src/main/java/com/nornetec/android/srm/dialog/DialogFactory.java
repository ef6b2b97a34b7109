/*
 * Shows a simple alert with a title, message and a single button, returning the dialog already
 * shown so callers can dismiss it themselves.
 */
package com.nornetec.android.srm.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * 提示弹窗
 */
public class DialogFactory {

    private Context mContext;

    public DialogFactory(Context context) {
        this.mContext = context;
    }

    public AlertDialog showDialog(String title, String button, String msg) {
        // A null button listener means the button only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button, null)
                .create();
        dialog.show();
        return dialog;
    }

    public AlertDialog showDialog(String title, String msg) {
        // Same dialog with the default button text 确定.
        return showDialog(title, "确定", msg);
    }
}
