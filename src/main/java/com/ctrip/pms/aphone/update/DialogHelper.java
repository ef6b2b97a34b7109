/*
 * Builds and at once shows a two-button alert dialog from string resource IDs; a null listener
 * leaves that button only dismissing the dialog.
 */
package com.ctrip.pms.aphone.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static void Confirm(Context context, int titleId, int messageId, int okId,
			DialogInterface.OnClickListener okListener, int cancelId,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(okId, okListener)
				.setNegativeButton(cancelId, cancelListener)
				.show();
	}
}
