/*
 * A reusable two-button confirmation dialog without the system title bar, whose own title row
 * hides itself when given empty text. Callers configure it through setTitle, setMsg and the two
 * button setters before calling show, or build and show it in one step with the static show
 * helper. Each button tap dismisses the dialog and then calls the listener registered for that
 * side, if there is one.
 */
package com.ctrip.pms.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleTextView;
    private TextView msgTextView;
    private TextView leftTextView;
    private TextView rightTextView;
    private android.view.View.OnClickListener leftClickListener;
    private android.view.View.OnClickListener rightClickListener;

    public MyAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.my_alert_dialog);
        titleTextView = (TextView) findViewById(R.id.my_alert_dialog_title);
        msgTextView = (TextView) findViewById(R.id.my_alert_dialog_msg);
        leftTextView = (TextView) findViewById(R.id.my_alert_dialog_left);
        leftTextView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.my_alert_dialog_right);
        rightTextView.setOnClickListener(this);
    }

    /**
     * Resolves the string resource and routes it through the CharSequence overload, so both paths
     * share the hide-on-empty rule.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null and zero-length titles both collapse the title row with GONE, so it takes no space.
        // Any other text makes the row visible again, so one dialog can be retitled.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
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

    /**
     * setTitle is never called here, so the title row stays as the layout leaves it. A touch
     * outside the dialog cancels it without calling either listener.
     */
    public static void show(Context context, String msg, String leftButton, android.view.View.OnClickListener leftClickListener, String rightButton, android.view.View.OnClickListener rightClickListener) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setMsg(msg);
        dialog.setLeftButton(leftButton, leftClickListener);
        dialog.setRightButton(rightButton, rightClickListener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs before the listener, so a listener that opens another dialog or finishes
        // the activity does not leave this one showing.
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
