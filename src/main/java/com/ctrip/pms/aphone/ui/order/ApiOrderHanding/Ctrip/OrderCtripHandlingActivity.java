package com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.view.OrderLabel;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ConfirmThirdPartOrderResponse;
import com.ctrip.pms.common.api.response.GetExtraOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class OrderCtripHandlingActivity extends BaseActivity implements View.OnClickListener {

	// 拒绝
	public static final int PROCESS_REFUSE = 0;
	// 接单
	public static final int PROCESS_ACCEPT = 1;
	// 改换单号
	public static final int PROCESS_CHANGE_BOOKINGNO = 2;
	// 确认取消
	public static final int PROCESS_CANCEL = 3;

	public static final String INTENT_ORDER_ID = "Intent_Order_Id";
	public static final String INTENT_EXTRA_ORDER_NUM = "Intent_Extra_Order_Num";
	public static final String INTENT_ORDER_STATUS = "Intent_Extra_Order_Status";
	public static final String EXTRA_PROCESS = "process";
	public static final String EXTRA_ORDER = "order";
	public static final String EXTRA_CTRIP_RESPONSE = "response";

	private int process;

	private View acceptView;
	private EditText acceptRemarksEditText;
	private View refuseView;
	private TextView refuseTextView;
	private RadioGroup refuseRadioGroup;
	private EditText refuseRemarksEditText;

	private Button confirmButton;
	private Button cancelButton;
	private TextView orderStatusTextView;
	private TextView orderIDTextView;
	private TextView roomNameTextView;
	private TextView quantityTextView;
	private TextView timeTextView;
	private TextView clientNameTextView;
	private AsyncImageView logoImageView;
	private OrderLabel orderLabel;
	private CheckBox satisfyCheckBox;

	private String refuseType;

	private GetExtraOrderResponse extraResponse;
	private String mOrderId;
	private String mExtraOrderNum;
	private String mOrderStatus;
	private ConfirmOrderLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_ctrip_handling_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.mOrderId = getIntent().getExtras().getString(INTENT_ORDER_ID);
		this.mExtraOrderNum = getIntent().getExtras().getString(INTENT_EXTRA_ORDER_NUM);
		this.mOrderStatus = getIntent().getExtras().getString(INTENT_ORDER_STATUS);
		this.process = getIntent().getIntExtra(EXTRA_PROCESS, PROCESS_REFUSE);
		this.extraResponse = (GetExtraOrderResponse) getIntent().getSerializableExtra(EXTRA_CTRIP_RESPONSE);

		orderStatusTextView = (TextView) findViewById(R.id.order_formType);
		orderIDTextView = (TextView) findViewById(R.id.order_orderID);
		roomNameTextView = (TextView) findViewById(R.id.order_roomName);
		quantityTextView = (TextView) findViewById(R.id.order_quantity);
		timeTextView = (TextView) findViewById(R.id.order_time);
		clientNameTextView = (TextView) findViewById(R.id.order_clientName);
		satisfyCheckBox = (CheckBox) findViewById(R.id.order_process_satisfy_switch);
		orderLabel = (OrderLabel) findViewById(R.id.order_label);
		logoImageView = (AsyncImageView) findViewById(R.id.order_ctrip_logo);

		initAcceptView();
		initRefuseView();
		initButton();

		showData();

		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_extra_process));
	}

	private void initButton() {
		confirmButton = (Button) findViewById(R.id.order_process_confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.order_process_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void showData() {
		orderStatusTextView.setText(OrderInfo.getOrderStatusTextResource(this.mOrderStatus));
		orderStatusTextView.setBackgroundColor(OrderInfo.getOrderStatusColor(this.mOrderStatus));
		orderIDTextView.setText(this.mExtraOrderNum);

		quantityTextView.setText(getString(R.string.order_list_quantity, extraResponse.RoomTypeInfo.RoomQuantity));
		roomNameTextView.setText(extraResponse.RoomTypeInfo.RoomTypeName);
		timeTextView.setText(DateUtils.format(extraResponse.OrderDateInfo.Arrive, "yyyy.M.d") + " - " + DateUtils.format(extraResponse.OrderDateInfo.Departure, "yyyy.M.d"));
		if (extraResponse.ContactInfo != null && !TextUtils.isEmpty(extraResponse.ContactInfo.ContactName)) {
			clientNameTextView.setText(extraResponse.ContactInfo.ContactName);
		}

		if (process == PROCESS_ACCEPT) {
			acceptView.setVisibility(View.VISIBLE);
			confirmButton.setText(R.string.order_ctrip_accept);
			((TextView) findViewById(R.id.title)).setText(R.string.order_ctrip_accept);
		} else if (process == PROCESS_CANCEL) {
			acceptView.setVisibility(View.VISIBLE);
			confirmButton.setText(R.string.order_ctrip_confirm_cancel);
		} else if (process == PROCESS_REFUSE) {
			refuseView.setVisibility(View.VISIBLE);
			confirmButton.setText(R.string.order_ctrip_refuse);
			((TextView) findViewById(R.id.title)).setText(R.string.order_ctrip_refuse);
		}

		if (!TextUtils.isEmpty(extraResponse.OTALogoAddress)) {
			logoImageView.setImageUrl(extraResponse.OTALogoAddress);
		}

		orderLabel.setOrder(extraResponse.OrderTag);
	}

	private void initAcceptView() {
		acceptView = findViewById(R.id.order_process_accept_view);
		acceptRemarksEditText = (EditText) findViewById(R.id.order_process_accept_remarks);
	}

	private void initRefuseView() {
		refuseView = findViewById(R.id.order_process_refuse_view);
		refuseTextView = (TextView) findViewById(R.id.order_process_refuse_reason);
		refuseTextView.setOnClickListener(this);
		refuseRadioGroup = (RadioGroup) findViewById(R.id.order_process_refuse_reason_group);

		RadioButton refuseReson1 = (RadioButton) findViewById(R.id.order_process_refuse_reason_1);
		refuseReson1.setOnClickListener(this);
		RadioButton refuseReson2 = (RadioButton) findViewById(R.id.order_process_refuse_reason_2);
		refuseReson2.setOnClickListener(this);
		RadioButton refuseReson3 = (RadioButton) findViewById(R.id.order_process_refuse_reason_other);
		refuseReson3.setOnClickListener(this);
		findViewById(R.id.order_process_refuse_reason_3).setOnClickListener(this);

		refuseRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.order_process_refuse_reason_1) {
					refuseType = "8";
					refuseTextView.setText(R.string.order_process_refuse_reason_1);
				} else if (checkedId == R.id.order_process_refuse_reason_2) {
					refuseType = "16";
					refuseTextView.setText(R.string.order_process_refuse_reason_2);
				} else if (checkedId == R.id.order_process_refuse_reason_3) {
					refuseType = "32";
					refuseTextView.setText(R.string.order_process_refuse_reason_3);
				} else {
					refuseType = "0";
					refuseTextView.setText(R.string.order_process_refuse_resaon_other);
				}
			}
		});

		refuseRemarksEditText = (EditText) findViewById(R.id.order_process_refuse_remarks);
	}

	private boolean isLoadingPage() {
		return (loader != null && loader.isRunning());
	}

	private void accept() {
		if (!isLoadingPage()) {
			loader = new ConfirmOrderLoader(this);
			loader.execute("Accept");
		}
	}

	private void refuse() {
		if (!isLoadingPage()) {
			if (refuseType == null) {
				MyToast.show(this, getString(R.string.order_process_refuse_reason_empty), Toast.LENGTH_SHORT);
			} else {
				String remarks = refuseRemarksEditText.getText().toString().trim();
				if ("0".equals(refuseType) && TextUtils.isEmpty(remarks)) {
					MyToast.show(this, getString(R.string.order_process_refuse_remarks_empty), Toast.LENGTH_SHORT);
				} else {
					loader = new ConfirmOrderLoader(this);
					loader.execute("Refuse");
				}
			}
		}
	}

	private boolean isConfirm() {
		return process == PROCESS_ACCEPT || process == PROCESS_CHANGE_BOOKINGNO || process == PROCESS_CANCEL;
	}

	private class ConfirmOrderLoader extends BaseLoader {

		private String action;

		public ConfirmOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			action = (String) params[0];
			String remark = null;
			String request = null;
			if (PROCESS_ACCEPT == process) {
				remark = acceptRemarksEditText.getText().toString();
				if (satisfyCheckBox.isChecked()) {
					request = "1";
				} else {
					request = "2";
				}
			} else if (process == PROCESS_REFUSE) {
				remark = refuseRemarksEditText.getText().toString();
				request = refuseType;
			}

			return OrderApi.confirmOrder(activity, mOrderId, action, extraResponse.ProcessUser, remark, request);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				ConfirmThirdPartOrderResponse response = (ConfirmThirdPartOrderResponse) result;
				Intent intent = getIntent();
				intent.putExtra("ScoreChanged", response.ScoreChanged);
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
	}

	private void switchRefuseGroup() {
		if (refuseRadioGroup.getVisibility() == View.VISIBLE) {
			refuseRadioGroup.setVisibility(View.GONE);
			refuseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.order_process_up, 0);
		} else {
			refuseRadioGroup.setVisibility(View.VISIBLE);
			refuseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.order_process_down, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.order_process_refuse_reason) {
			switchRefuseGroup();
		} else if (v.getId() == R.id.order_process_refuse_reason_1 || v.getId() == R.id.order_process_refuse_reason_2 || v.getId() == R.id.order_process_refuse_reason_3 || v.getId() == R.id.order_process_refuse_reason_other) {
			switchRefuseGroup();
		} else if (v.getId() == R.id.order_process_cancel) {
			finish();
		} else if (v.getId() == R.id.order_process_confirm) {
			if (process == PROCESS_REFUSE) {
				refuse();
			} else if (isConfirm()) {
				accept();
			}
		}
	}
}
