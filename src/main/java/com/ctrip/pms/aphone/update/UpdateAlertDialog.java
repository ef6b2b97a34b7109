/*
 * Builds and shows a two-button dialog with a title and a message, used to offer an app update.
 * Each static show overload creates a new dialog, fills in its texts and button listeners,
 * optionally sets the message gravity and a dismiss listener, and shows it. A tap on either button
 * first dismisses the dialog and then runs that button's listener, if one was set.
 */
package com.ctrip.pms.aphone.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class UpdateAlertDialog extends Dialog implements View.OnClickListener {

	private Window window = null;
	private TextView titleTextView;
	private TextView msgTextView;
	private TextView leftTextView;
	private TextView rightTextView;

	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;

	public UpdateAlertDialog(Context context) {
		super(context);

		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Clears the window background so only the layout's own drawing shows.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// The no-title request above has to come before this call, because Android refuses window
		// features once content has been set.
		setContentView(R.layout.update_alert_dialog);

		titleTextView = (TextView) this.findViewById(R.id.my_alert_dialog_title);
		msgTextView = (TextView) this.findViewById(R.id.my_alert_dialog_msg);
		leftTextView = (TextView) this.findViewById(R.id.my_alert_dialog_left);
		leftTextView.setOnClickListener(this);
		rightTextView = (TextView) this.findViewById(R.id.my_alert_dialog_right);
		rightTextView.setOnClickListener(this);

		// Taps outside the dialog do not close it. The dialog is still cancelable, so the back key
		// can dismiss it and reach the dismiss listener without running either button listener.
		setCanceledOnTouchOutside(false);
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setMsg(String msg) {
		msgTextView.setText(msg);
	}

	public void setMsgGravity(int gravity) {
		msgTextView.setGravity(gravity);
	}

	/**
	 * The listener is only stored here and runs from onClick after the dialog is dismissed; a null
	 * listener makes the button a plain close button.
	 */
	public void setLeftButton(String leftButton, View.OnClickListener leftClickListener) {
		leftTextView.setText(leftButton);
		this.leftClickListener = leftClickListener;
	}

	public void setRightButton(String rightButton,
			View.OnClickListener rightClickListener) {
		rightTextView.setText(rightButton);
		this.rightClickListener = rightClickListener;
	}

	public static void show(Context context, String title, String msg,
			String leftButton, View.OnClickListener leftClickListener, String rightButton,
			View.OnClickListener rightClickListener) {
		// Works like the overload below but passes no dismiss listener.
		show(context, title, msg, leftButton, leftClickListener, rightButton,
				rightClickListener, null);
	}

	public static void show(Context context, String title, String msg,
			String leftButton, View.OnClickListener leftClickListener, String rightButton,
			View.OnClickListener rightClickListener, DialogInterface.OnDismissListener dismissListener) {
		UpdateAlertDialog dialog = new UpdateAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.setLeftButton(leftButton, leftClickListener);
		dialog.setRightButton(rightButton, rightClickListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	public static void show(Context context, String title, String msg, String leftButton,
							View.OnClickListener leftClickListener, String rightButton, View.OnClickListener rightClickListener,
							int textGravity) {
		// Passes a null dismiss listener and applies textGravity to the message text, for example
		// Gravity.LEFT.
		show(context, title, msg, leftButton, leftClickListener, rightButton,
				rightClickListener, null, textGravity);
	}

	public static void show(Context context, String title, String msg, String leftButton, View.OnClickListener leftClickListener, String rightButton, View.OnClickListener rightClickListener,
							DialogInterface.OnDismissListener dismissListener, int textGravity) {
		UpdateAlertDialog dialog = new UpdateAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.setLeftButton(leftButton, leftClickListener);
		dialog.setRightButton(rightButton, rightClickListener);
		dialog.setMsgGravity(textGravity);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler and are told apart by view id; any other id does
		// nothing.
		if (v.getId() == R.id.my_alert_dialog_left) {
			this.dismiss();
			if (leftClickListener != null)
				leftClickListener.onClick(v);

		} else if (v.getId() == R.id.my_alert_dialog_right) {
			this.dismiss();
			if (rightClickListener != null)
				rightClickListener.onClick(v);
		}
	}
}
