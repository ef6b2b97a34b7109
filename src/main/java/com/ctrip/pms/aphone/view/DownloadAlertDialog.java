/*
 * A title-less download prompt built from the download_alert layout, showing a message, a file
 * name, an editable download location and two buttons. Callers fill in the text through setMsg and
 * the public file name and path views, register a listener for each button, then show the dialog.
 * Each tap closes the dialog before running the matching listener, and the listener can still read
 * the edited path from the public EditText.
 */
package com.ctrip.pms.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class DownloadAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Public so callers can prefill the path and later read the one the user typed.
     */
    public EditText downloadPathEditText;
    public TextView filenameTextView;
    private TextView msgTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private android.view.View.OnClickListener leftClickListener;
    private android.view.View.OnClickListener rightClickListener;

    public DownloadAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show instead of the
        // dialog's default frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.download_alert);
        msgTextView = (TextView) findViewById(R.id.my_alert_dialog_msg);
        filenameTextView = (TextView) findViewById(R.id.filename);
        downloadPathEditText = (EditText) findViewById(R.id.file_location);
        leftTextView = (TextView) findViewById(R.id.my_alert_dialog_left);
        leftTextView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.my_alert_dialog_right);
        rightTextView.setOnClickListener(this);
    }

    public void setMsg(String msg) {
        msgTextView.setText(msg);
    }

    public void setLeftButton(String leftButton, android.view.View.OnClickListener leftClickListener) {
        leftTextView.setText(leftButton);
        this.leftClickListener = leftClickListener;
    }

    public void setRightButton(String rightButton, android.view.View.OnClickListener rightClickListener) {
        rightTextView.setText(rightButton);
        this.rightClickListener = rightClickListener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id. Dismissing first means a
        // button with no listener still closes the dialog.
        if (v.getId() == R.id.my_alert_dialog_left) {
            dismiss();
            if (leftClickListener != null) {
                leftClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.my_alert_dialog_right) {
            dismiss();
            if (rightClickListener != null) {
                rightClickListener.onClick(v);
            }
        }
    }
}
