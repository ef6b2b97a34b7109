/*
 * Lets staff write an SMS to one guest, passed in as a serialized "contact" extra, and send it;
 * the body can be filled from a template picked in SMSTemplateListActivity. onCreate shows the
 * recipient and wires up the send button and the template row. The template screen's result
 * arrives in onActivityResult, which stores the template and copies its text into the editor.
 * Sending runs SMSSender, a BaseLoader that reads the editor, the contact and the stored template.
 * On success it offers to open the message log or go back, and both choices finish with RESULT_OK.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.log.LogListActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.SMSTemplate;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.util.PrivilegeUtils;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class ConsumerSendSMSActivity extends BaseActivity {

    /**
     * Contact received from the caller; its GuestId identifies the SMS recipient.
     */
    private ContactInfo info;
    private Button send;
    private EditText textArea;
    private TextView templateTextView;
    private SMSSender sender;
    /**
     * Last template chosen, or null if none. It is kept even after the user edits the text, so its
     * id is still sent with the edited body.
     */
    private SMSTemplate template;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_sendsms_activity);
        Intent intent = getIntent();
        info = (ContactInfo) intent.getSerializableExtra("contact");
        // Without a contact there is no recipient, so the screen closes at once; the return keeps
        // the rest of setup from using a null info.
        if (info == null) {
            finish();
            return;
        } else {
            orderId = intent.getStringExtra("PmsOrderId");
            TextView name = (TextView) findViewById(R.id.sms_to_tv);
            String telephone = "";
            // The label prefers Phone and falls back to MobilePhone only when Phone is null or
            // empty.
            if (!TextUtils.isEmpty(info.Phone)) {
                telephone = info.Phone;
            } else {
                telephone = info.MobilePhone;
            }
            name.setText(info.Name + " " + telephone);

            templateTextView = (TextView) findViewById(R.id.sms_template);
            textArea = (EditText) findViewById(R.id.sms_text_area);
            send = (Button) findViewById(R.id.sms_send_bt);

            send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Whitespace-only text counts as empty, so "   " shows the toast and nothing
                    // is sent.
                    if (TextUtils.isEmpty(textArea.getText().toString().trim())) {
                        MyToast.show(ConsumerSendSMSActivity.this, getString(R.string.sms_not_null), 0);
                    } else {
                        // A new SMSSender is built on each tap, and its doInBackground reads the
                        // editor text when it runs.
                        sender = new SMSSender(ConsumerSendSMSActivity.this);
                        sender.execute();
                    }
                }
            });

            findViewById(R.id.sms_template_row).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConsumerSendSMSActivity.this, SMSTemplateListActivity.class);
                    // onActivityResult does not check this request code; any RESULT_OK result is
                    // read for a "template" extra.
                    startActivityForResult(intent, 10000);
                }
            });
            
            UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_sns));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are read, so backing out of the template list leaves the current
        // text and template untouched.
        if (resultCode == Activity.RESULT_OK) {
            template = (SMSTemplate) data.getSerializableExtra("template");
            if (template != null) {
                templateTextView.setText(template.TemplateName);
                // Replaces whatever the user had typed with the template body.
                textArea.setText(template.TemplateContent);
            }
        }
    }

    private class SMSSender extends BaseLoader {

        public SMSSender(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            // When a template was chosen, its TemplateId goes with the message; otherwise an empty
            // id is sent.
            if (template != null) {
                return PmsApi.sendSMSMessage(ConsumerSendSMSActivity.this, textArea.getText().toString().trim(),
                        info.GuestId, template.TemplateId, orderId);
            }
            return PmsApi.sendSMSMessage(ConsumerSendSMSActivity.this, textArea.getText().toString().trim(),
                    info.GuestId, "", orderId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            // The dialog is shown only when the base handling returns false; this method itself
            // always returns true.
            if (!super.onPostExecute(result)) {
                MyAlertDialog.show(ConsumerSendSMSActivity.this, getString(R.string.sms_send_success),
                        getString(R.string.sms_check_log), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opening the log requires the "HotelInfo" privilege; without it a
                                // toast is shown and the screen stays open.
                                if (!PrivilegeUtils.isPriviged("HotelInfo")) {
                                    MyToast.show(ConsumerSendSMSActivity.this,
                                            getString(R.string.module_no_privilege), 0);
                                } else {
                                    Intent intent = new Intent(ConsumerSendSMSActivity.this, LogListActivity.class);
                                    intent.putExtra("system", false);
                                    startActivity(intent);
                                    // RESULT_OK tells the caller a message was sent before this
                                    // screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, getString(R.string.back), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            }
            return true;
        }
    }
}
